#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/classes,
# makes R and the resource table with Debian's aapt, and the shop stand-in's TLS keys.
set -e
FRAMEWORK_RES="$1"
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r
RES_ARGS=()
PACKAGES=()
for aar in $T/aars/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ "$pkg" != "androidx.cardview" ] && PACKAGES+=("$pkg")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -A src/main/assets -I "$FRAMEWORK_RES" -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" -F $T/resources.ap_
if [ ! -f $T/shop.jks ]; then
  keytool -genkeypair -noprompt -alias shop -keyalg RSA -keysize 2048 -validity 3650 -dname CN=store.example \
    -ext SAN=dns:store.example,dns:shop.example,dns:api.example,dns:api.shop.example,dns:localhost \
    -keystore $T/shop-server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias shop -keystore $T/shop-server.p12 -storepass changeit -file $T/shop.cer
  keytool -importcert -noprompt -alias shop -file $T/shop.cer -keystore $T/shop.jks -storetype PKCS12 -storepass changeit
fi
