#!/usr/bin/env bash
# Local stand-in for the market server (a replacement, not the real thing):
# builds the small signed APKs that the stand-in serves from its download host.
#
# Usage: make-apks.sh <list-file> <out-dir>
# Each list line holds tab-separated: <path under out-dir> <package> <versionCode> <versionName> <padding bytes> <key alias>
# The key store out-dir/stub.keystore (aliases "market" and "other") is made once and kept; APKs are signed with it (SHA256withRSA).
# An APK is rebuilt only when it is missing or its line differs from the one saved next to it (<apk>.spec).
set -euo pipefail

list=$1
out=$2
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
keystore=$out/stub.keystore
pass=stubpass

mkdir -p "$out"
if [ ! -f "$keystore" ]; then
    for alias in market other; do
        keytool -genkeypair -keystore "$keystore" -storepass $pass -keypass $pass -alias $alias \
            -keyalg RSA -keysize 2048 -validity 20000 -dname "CN=Market Stub $alias" >/dev/null 2>&1
    done
fi

work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT

# 1. Package the unsigned APKs with aapt (fast) and note which ones need signing.
n=0
while IFS=$'\t' read -r path pkg vc vname pad alias; do
    [ -n "$path" ] || continue
    apk=$out/$path
    line="$path	$pkg	$vc	$vname	$pad	$alias"
    if [ -f "$apk" ] && [ "$(cat "$apk.spec" 2>/dev/null)" = "$line" ]; then
        continue
    fi
    n=$((n + 1))
    dir=$work/$n
    mkdir -p "$dir/assets" "$(dirname "$apk")"
    cat > "$dir/AndroidManifest.xml" <<XML
<?xml version="1.0" encoding="utf-8"?>
<manifest xmlns:android="http://schemas.android.com/apk/res/android"
    package="$pkg" android:versionCode="$vc" android:versionName="$vname">
    <uses-sdk android:minSdkVersion="9" />
    <application android:label="$pkg" />
</manifest>
XML
    # Random padding, stored uncompressed, so the download has real bytes to move.
    head -c "$pad" /dev/urandom > "$dir/assets/pad.bin"
    aapt package -f -M "$dir/AndroidManifest.xml" -I "$framework" -A "$dir/assets" -0 bin -F "$dir/unsigned.apk"
    rm -f "$apk.spec"
    printf '%s' "$apk" > "$dir/target"
    printf '%s' "$alias" > "$dir/alias"
    printf '%s' "$line" > "$dir/spec"
done < "$list"

# 2. Sign them all in one JVM (JDK's jarsigner API; much faster than one jarsigner run per file),
#    then save each line next to its APK.
if [ "$n" -gt 0 ]; then
    cat > "$work/SignApks.java" <<'JAVA'
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Locale;
import java.util.zip.ZipFile;
import jdk.security.jarsigner.JarSigner;

// Args: keystore password dir... ; each dir holds unsigned.apk, target, alias and spec.
public class SignApks {
    public static void main(String[] args) throws Exception {
        char[] pass = args[1].toCharArray();
        KeyStore ks = KeyStore.getInstance(new File(args[0]), pass);
        for (int i = 2; i < args.length; i++) {
            Path dir = Paths.get(args[i]);
            String alias = Files.readString(dir.resolve("alias"));
            Path target = Paths.get(Files.readString(dir.resolve("target")));
            KeyStore.PrivateKeyEntry key = (KeyStore.PrivateKeyEntry) ks.getEntry(alias, new KeyStore.PasswordProtection(pass));
            JarSigner signer = new JarSigner.Builder(key)
                    .digestAlgorithm("SHA-256")
                    .signatureAlgorithm("SHA256withRSA")
                    .signerName(alias.toUpperCase(Locale.ROOT))
                    .build();
            try (ZipFile in = new ZipFile(dir.resolve("unsigned.apk").toFile());
                 OutputStream out = Files.newOutputStream(target)) {
                signer.sign(in, out);
            }
            Files.copy(dir.resolve("spec"), Paths.get(target + ".spec"));
        }
    }
}
JAVA
    java "$work/SignApks.java" "$keystore" "$pass" $(seq 1 "$n" | sed "s|^|$work/|")
    echo "make-apks: built $n APK(s) in $out" >&2
fi
