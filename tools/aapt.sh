#!/bin/sh
# Turns the Android archives (AARs) that Maven copied into target/aar into what a plain Java
# build can use: their classes go into target/classes, their resources join the app's own in one
# aapt run, which writes R for the app and each library package and the resource table
# (target/resources.ap_) that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/classes $T/aar-res $T/generated-sources/r
packages=""
resdirs=""
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-res/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d $T/classes
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 does not read aapt2's short <id name=".."/> form in values files.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' {} +
        resdirs="$resdirs -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$pkg"
    fi
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay ${packages:+--extra-packages $packages} \
    -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $resdirs $assets \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
