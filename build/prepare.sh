#!/usr/bin/env bash
# Runs in generate-sources, after the AARs are copied to target/aar/:
# puts each AAR's classes on the class path (the app's or the tests'), makes R and the resource
# package with Debian's aapt, tells Robolectric where they are, and makes the stand-in server's
# certificate and hosts file (the settings that point the app's host names at this machine).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/stub-server
res=() pkgs=()
for a in $t/aar/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  out=$t/classes
  case "$d" in *monitor*|*androidx.test*) out=$t/test-classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/resources.ap_ --extra-packages "$extra"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=net.lanvevio.fmw
PROPS
s=$t/stub-server
if [ ! -f $s/keystore.p12 ]; then
  keytool -genkeypair -keystore $s/keystore.p12 -storetype PKCS12 -storepass stubpass -keypass stubpass \
    -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.service.example \
    -ext SAN=dns:api.service.example,dns:api.item-alerts.example,dns:api.lanvevio.net >/dev/null 2>&1
fi
printf '127.0.0.1 api.service.example api.item-alerts.example api.lanvevio.net localhost\n' > $s/hosts
