#!/bin/bash
# Unpacks the AARs' classes and links all resources with Debian's aapt.
set -e
T=$PWD/target C=$PWD/target/classes FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/r $T/lstar && mkdir -p $T/aar $T/r $T/lstar/res/values $C/com/android/tools
res=(-S src/main/res) pkgs=com.fenriren.nextv
for a in $(tr ':' ' ' < $T/aars.txt); do
  d=$T/aar/$(basename $a .aar) && unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $C; done
  [ -d $d/res ] || continue
  rm -rf $d/res/*-v3[0-9]* $d/res/*-v[4-9][0-9]*
  find $d/res -name '*.xml' | xargs -r perl -pi -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
    s#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g; s#<attr format="[^"]*" (name="android:)#<attr $1#g;
    s#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" format="fraction" name="$1">$2</item>#g'
  find $d/res -path '*/layout*' -name '*.xml' | xargs -r perl -pi -e 's#"\@id/#"\@+id/#g'
  res+=(-S $d/res) pkgs+=:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
done
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $T/lstar/res/values/a.xml
echo '<manifest package="android"/>' > $T/lstar/AndroidManifest.xml
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar.apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -I $T/lstar.apk "${res[@]}" \
  --extra-packages $pkgs -J $T/r -F $T/resources.ap_ 2> >(grep -v "entry index" >&2)
find $T/r -name R.java | xargs perl -0pi -e 's#/\*.*?\*/##gs'
javac -nowarn -d $C $(find $T/r -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.atvapps.goflix\n' \
  $PWD/src/main/AndroidManifest.xml $T/resources.ap_ > $C/com/android/tools/test_config.properties
