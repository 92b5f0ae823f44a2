#!/bin/bash
# Unpacks the AARs and the apklib that Maven copied, then compiles the resources with Debian's aapt
# into R classes and a resource package, and tells Robolectric where they are.
set -e
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-x
S=""; P=""
for f in $T/aar/*.aar; do
  n=$(basename $f .aar); d=$T/aar-x/$n
  rm -rf $d; mkdir -p $d; (cd $d && unzip -q -o "$OLDPWD/$f")
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -q -o ../aar-x/$n/classes.jar -x 'META-INF/*' || [ $? = 11 ])
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"; fi
done
rm -rf $T/apklib; mkdir -p $T/apklib; (cd $T/apklib && unzip -q -o "$OLDPWD"/$T/aar/*.apklib)
# The apklib's IcsLinearLayout declares a private method that LinearLayout of sdk 35 holds as
# protected; javac refuses the weaker access, so the copy is made protected too.
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' $T/apklib/src/com/viewpagerindicator/IcsLinearLayout.java
S="$S -S $T/apklib/res"; P="$P:com.viewpagerindicator"
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.gnc.wordrise
P
