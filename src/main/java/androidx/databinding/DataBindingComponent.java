package androidx.databinding;

/**
 * As the data binding compiler generates it for an app with no binding adapters of its own.
 */
public interface DataBindingComponent {
}
