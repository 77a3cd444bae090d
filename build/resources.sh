#!/bin/bash
# Unpacks the support AARs onto the class paths and makes R with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=target
unpack() { # folder of AARs, class folder
  find "$T/aars/$1" -name '*.aar' 2>/dev/null | while read -r aar; do
    d="$T/aar/$(dirname "${aar#$T/aars/$1/}" | tr / .)"
    mkdir -p "$d" "$2"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qqo "$j" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; done
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"
res=(); pkgs=com.telrolin.brtest.brtest
for d in "$T"/aar/*/; do
  if [ -d "$d/res/values" ]; then
    res+=(-S "$d/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.quavidex.btsmartaudio
P
