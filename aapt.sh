#!/bin/bash
# The Android steps that Maven has no plugin for here: puts the AARs' classes on the class path and
# compiles the app's and the AARs' resources with Debian's aapt into R.java and the resource apk
# that Robolectric reads.
set -e
cd "$(dirname "$0")"
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r
res=(-S src/main/res)
packages=
for aar in target/dependency/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes
    done
    if [ -s "$dir/R.txt" ]; then
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
    fi
done
# aapt 10 takes ids only as items and knows no android:lStar (API 31).
sed -i -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"/d' target/aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/app.ap_ --extra-packages "${packages#:}"
# androidx.core reads android:lStar at this index; it falls on the app-level lStar.
find target/generated-sources/r -name R.java | xargs sed -i \
    's/^\( *public static final int ColorStateListItem_\)lStar = \([0-9]*\);/&\n\1android_lStar = \2;/'
