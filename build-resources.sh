#!/bin/bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so each AAR copied to
# target/aars is unpacked here: its classes.jar into target/classes, its res/ to aapt2. aapt2 links
# them with src/main/res against Debian's framework-res.apk into target/app.ap_, writes R for the
# app and for every library with resources, and Robolectric finds the result through
# com/android/tools/test_config.properties on the test class path.
set -euo pipefail
t=target
rm -rf $t/aar $t/compiled $t/generated-sources/r
mkdir -p $t/aar $t/compiled $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
links=()
packages=()
for aar in $t/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d $t/classes
    fi
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$t/compiled/$name.zip"
        links+=(-R "$t/compiled/$name.zip")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    # androidx.cardview keeps its committed R, whose ids res/values/public.xml pins.
    if [ -s "$dir/R.txt" ] && [ "$package" != androidx.cardview ]; then
        packages+=("$package")
    fi
done
aapt2 compile --dir src/main/res -o $t/compiled/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --auto-add-overlay "${links[@]}" -R $t/compiled/app.zip \
    --java $t/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -o $t/app.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.melrenia.bestmodforbussid
EOF
