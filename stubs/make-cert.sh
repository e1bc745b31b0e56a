#!/bin/sh
# Makes the stand-in servers' certificate (stubs/standin): one key store, used by the servers as
# their key store and by the app's HTTPS client as its trust store. Does nothing if it exists.
# Usage: make-cert.sh STORE PASSWORD
[ -f "$1" ] && exit 0
mkdir -p "$(dirname "$1")"
exec keytool -genkeypair -keystore "$1" -storetype PKCS12 -storepass "$2" -alias standin -keyalg RSA -keysize 2048 \
	-validity 3650 -dname CN=standin -ext SAN=dns:www.google.com,dns:www.googleapis.com,dns:tts.nuancemobility.net
