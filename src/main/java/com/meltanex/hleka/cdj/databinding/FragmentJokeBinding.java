/*
 * Binds the joke layout to a JokeViewModel by following the data binding runtime's protocol. The
 * setter and LiveData changes set dirty bits under the instance's lock and then ask for a rebind.
 * executeBindings later takes and clears those bits, observes the current joke's LiveData again
 * and writes its value into the card's text view. A tap on the next button passes through a
 * generated OnClickListener to _internalCallbackOnClick, which forwards it to the view model.
 */
package com.meltanex.hleka.cdj.databinding;

import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.meltanex.hleka.cdj.BR;
import com.meltanex.hleka.cdj.R;
import com.meltanex.hleka.cdj.generated.callback.OnClickListener;
import com.meltanex.hleka.cdj.jokes.JokeViewModel;

/**
 * The binding of fragment_joke: the card's text is jokeViewModel.currentJoke, and the next button
 * calls jokeViewModel.onNextJoke().
 */
public class FragmentJokeBinding extends ViewDataBinding implements OnClickListener.Listener {
    /**
     * These are bits of mDirtyFlags. executeBindings tests only ALL_DIRTY; the other two bits only
     * show that a rebind is pending.
     */
    private static final long CURRENT_JOKE_DIRTY = 0x1L;
    private static final long JOKE_VIEW_MODEL_DIRTY = 0x2L;
    private static final long ALL_DIRTY = 0x4L;

    public final ProgressBar progressBar;
    public final ScrollView jokesScrollView;
    public final CardView jokeTextCardView;
    public final Button shareButton;
    public final Button nextButton;
    /**
     * This view is found by its binding tag, not by an id.
     */
    private final TextView mboundView1;
    /**
     * The listener is built once so that each binding pass can attach the same object; its 1 comes
     * back as sourceId.
     */
    private final View.OnClickListener mCallback1;
    private JokeViewModel mJokeViewModel;
    private long mDirtyFlags;

    public FragmentJokeBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observed-field slot; slot 0 holds the current joke's LiveData, as
        // updateLiveDataRegistration and onFieldChange use it.
        super(bindingComponent, root, 1);
        progressBar = root.findViewById(R.id.progress_bar);
        jokesScrollView = root.findViewById(R.id.jokes_scroll_view);
        jokeTextCardView = root.findViewById(R.id.joke_text_card_view);
        shareButton = root.findViewById(R.id.share_button);
        nextButton = root.findViewById(R.id.next_button);
        mboundView1 = root.findViewWithTag("binding_1");
        mCallback1 = new OnClickListener(this, 1);
        setRootTag(root);
        // Marks everything dirty so the first pass attaches the click listener, which depends on
        // ALL_DIRTY alone.
        invalidateAll();
    }

    public void setJokeViewModel(JokeViewModel jokeViewModel) {
        mJokeViewModel = jokeViewModel;
        synchronized (this) {
            mDirtyFlags |= JOKE_VIEW_MODEL_DIRTY;
        }
        notifyPropertyChanged(BR.jokeViewModel);
        requestRebind();
    }

    public JokeViewModel getJokeViewModel() {
        return mJokeViewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false so the caller can try elsewhere; a value of the wrong type
        // for jokeViewModel throws ClassCastException.
        if (variableId != BR.jokeViewModel) return false;
        setJokeViewModel((JokeViewModel) variable);
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = ALL_DIRTY;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The runtime reports a LiveData change with fieldId BR._all, so anything else is ignored;
        // returning true makes the runtime request a rebind.
        if (localFieldId != 0 || fieldId != BR._all) return false;
        synchronized (this) {
            mDirtyFlags |= CURRENT_JOKE_DIRTY;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing the bits in one locked step means a change that arrives during
            // this pass marks a new rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        JokeViewModel jokeViewModel = mJokeViewModel;
        Spanned currentJoke = null;
        // Registering on each pass keeps slot 0 on the current view model's LiveData; passing null
        // stops observing once the view model is cleared.
        updateLiveDataRegistration(0, jokeViewModel == null ? null : jokeViewModel.getCurrentJoke());
        if (jokeViewModel != null) currentJoke = jokeViewModel.getCurrentJoke().getValue();
        // With no view model, the text is set to null, which TextView shows as empty.
        mboundView1.setText(currentJoke);
        // For example, setJokeViewModel alone leaves 0x2, and 0x2 & 0x4 is 0, so the listener is
        // set again only on the first pass or after invalidateAll.
        if ((dirtyFlags & ALL_DIRTY) != 0) {
            nextButton.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        JokeViewModel jokeViewModel = mJokeViewModel;
        // A tap before any view model is set does nothing.
        if (jokeViewModel != null) jokeViewModel.onNextJoke();
    }
}
