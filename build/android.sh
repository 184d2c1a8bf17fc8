#!/usr/bin/env bash
# Android steps of the build: Debian's aapt makes R and the resource package from the app's res
# and the AARs' res; the AARs' classes go to target/classes; the server stand-in gets its key,
# and the app's JVM a hosts file and a trust store for it.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FRAMEWORK ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

mkdir -p $T/classes $T/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in $T/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK "${res[@]}" \
    -A src/main/assets --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_

# Robolectric reads the app's manifest and resource package from this file on the test class path.
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.rallavia.jp2011\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties

# The servers' names reach the stand-in on this machine; the app's JVM trusts its certificate.
printf '127.0.0.1 localhost www.health-server.example update-server.example hotfix.example %s\n::1 localhost\n' \
    "$(hostname)" > $T/hosts
if [ ! -f $T/server.p12 ]; then
    rm -f $T/trust.p12 $T/server.cer
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore $T/server.p12 -storepass changeit -keypass changeit \
        -dname CN=www.health-server.example -ext SAN=dns:www.health-server.example 2>/dev/null
    keytool -exportcert -alias server -keystore $T/server.p12 -storepass changeit -file $T/server.cer 2>/dev/null
    keytool -importcert -noprompt -alias server -file $T/server.cer -storetype PKCS12 \
        -keystore $T/trust.p12 -storepass changeit 2>/dev/null
fi
