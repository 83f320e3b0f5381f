#!/bin/bash
# Unpacks the AAR libraries (classes into target/classes, resources beside) and runs aapt over app + library resources.
set -e
t=target; rm -rf $t/aar-x $t/generated-sources/r; mkdir -p $t/aar-x $t/classes $t/generated-sources/r
res=(-S src/main/res); pk=(com.calldorado.android com.calldorado.optin)
for a in $t/aar/*.aar; do
  n=$(basename $a .aar); d=$t/aar-x/$n; mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $t/classes -x "META-INF/*" 2>/dev/null || [ $? = 11 ]
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then res+=(-S $d/res); pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)); fi
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -J $t/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" ${extra:+--extra-packages $extra} \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
mkdir -p $t/classes/com/android/tools
echo "android_resource_apk=$PWD/$t/resources.ap_" > $t/classes/com/android/tools/test_config.properties
echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" >> $t/classes/com/android/tools/test_config.properties
echo "android_custom_package=com.quamerel.todo" >> $t/classes/com/android/tools/test_config.properties
