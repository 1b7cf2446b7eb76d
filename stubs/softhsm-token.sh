#!/bin/bash
# Stand-in for the USB signing token: a SoftHSM2 token holding an RSA key pair and a self-signed certificate.
# Idempotent; the PIN is the tokenPassword of 001_main/resources/config.cnf.
set -e
cd "$(dirname "$0")/.."
PIN=$(sed -n 's/^tokenPassword=//p' 001_main/resources/config.cnf)
LIB=$(sed -n 's/^tokenLibPath=//p' 001_main/resources/config.cnf)
if ! softhsm2-util --show-slots | grep -q 'Label: *signing *$'; then
    softhsm2-util --init-token --free --label signing --pin "$PIN" --so-pin "$PIN"
fi
CFG=$(mktemp)
printf 'name=SoftHSM\nlibrary=%s\n' "$LIB" > "$CFG"
KT="keytool -storetype PKCS11 -addprovider SunPKCS11 -providerArg $CFG -storepass $PIN"
$KT -list -alias signer >/dev/null 2>&1 ||
    $KT -genkeypair -alias signer -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Signing Token Stand-in"
rm -f "$CFG"
