#!/bin/bash
# Makes the TLS key store of the backend stand-in (stubs/server); run from the project root.
[ -f target/stub.jks ] && exit 0
mkdir -p target
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=www.advisor-api.example \
  -ext SAN=dns:www.advisor-api.example,dns:www.loanportal.example,dns:localhost -keystore target/stub.jks \
  -storepass changeit -keypass changeit
