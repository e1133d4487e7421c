#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the classes of the AAR libraries on the class path,
# makes R and the resources package with Debian's aapt, writes Robolectric's test config, and makes the
# backend stub's self-signed certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar-x $T/generated-sources/r $T/stubs

res_args=()
packages=cn.alteza.stzsdk
unpack() { # unpack AAR $1, its classes into $2
  local name dir
  name=$(basename "$1" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
}
for aar in $T/aar/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar-test/*.aar; do
  [ -f "$T/aar/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$packages"

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=cn.alteza.stzapp
EOF

# The backend stub's certificate for the code's hosts, trusted by the app's JVM; made here, never committed.
if [ ! -f $T/stubs/truststore.p12 ]; then
  san=$(awk '$2 != "localhost" { printf "%sdns:%s", sep, $2; sep="," }' stubs/hosts)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "san=$san" \
    -keystore $T/stubs/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit -noprompt 2>/dev/null
  keytool -exportcert -alias stub -keystore $T/stubs/server.p12 -storepass changeit -file $T/stubs/stub.cer 2>/dev/null
  keytool -importcert -alias stub -file $T/stubs/stub.cer -keystore $T/stubs/truststore.p12 -storetype PKCS12 \
    -storepass changeit -noprompt 2>/dev/null
fi
