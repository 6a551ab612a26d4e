#!/bin/sh
# Prepares, idempotently, what the stand-in backend (StandInServer.java) and the JVM that runs the app need,
# under target/stubs/: server.p12 (self-signed TLS key pair, SAN = the app's two backend host names),
# truststore.p12 (that certificate, for -Djavax.net.ssl.trustStore), hosts (those names and the logged
# sites' hosts on 127.0.0.1, for -Djdk.net.hosts.file) and java.security (installs stubs.CryptoProvider,
# for -Djava.security.properties). Store password: $STOREPASS (default changeit).
set -e
here=$(cd "$(dirname "$0")" && pwd)
out="$here/../../target/stubs"
pass="${STOREPASS:-changeit}"
mkdir -p "$out"
if [ ! -f "$out/server.p12" ]; then
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore "$out/server.p12" -storepass "$pass" -dname "CN=analyticsapp.eu.example, O=Stand-in" \
    -ext "SAN=dns:analyticsapp.eu.example,dns:analyticsapp.intl.example"
  rm -f "$out/truststore.p12"
fi
if [ ! -f "$out/truststore.p12" ]; then
  keytool -exportcert -alias standin -keystore "$out/server.p12" -storepass "$pass" -rfc -file "$out/server.crt"
  keytool -importcert -noprompt -alias standin -file "$out/server.crt" -storetype PKCS12 \
    -keystore "$out/truststore.p12" -storepass "$pass"
fi
sites=$(grep -v '^#' "$here/visits.tsv" | cut -f3 | cut -d/ -f1 | tr A-Z a-z | sort -u | paste -sd " " -)
echo "127.0.0.1 analyticsapp.eu.example analyticsapp.intl.example $sites" > "$out/hosts"
echo "security.provider.13=stubs.CryptoProvider" > "$out/java.security"
