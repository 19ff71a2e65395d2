#!/usr/bin/env bash
# Build step run by pom.xml: unpacks the AAR dependencies onto the class paths, then makes R and the
# resource APK from src/main/res and the AARs' res with Debian's aapt, for the build and Robolectric.
set -e
t=target
rm -rf $t/aar-x $t/r
mkdir -p $t/aar-x $t/r $t/classes $t/test-classes/com/android/tools
res=() pkgs=()
for a in $t/aar/*/*.aar; do
    d=$t/aar-x/$(basename $a .aar) out=$t/classes
    [[ $a == $t/aar/test/* ]] && out=$t/test-classes
    unzip -qo $a -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ -e $j ] && unzip -qo $j -d $out; done
    if [ -d $d/res ] && [ $out = $t/classes ]; then
        grep -rl '<id name=' $d/res | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
        res+=(-S $d/res) pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
    fi
done
# API 29's framework-res lacks the back-callback opt-in: aapt gets the manifest without it
sed 's/ android:enableOnBackInvokedCallback="true"//' src/main/AndroidManifest.xml > $t/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $t/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/resources.ap_ \
    --extra-packages $(IFS=:; echo "${pkgs[*]}")
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.quatetra.bestreamfivezerotvboxapp\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
