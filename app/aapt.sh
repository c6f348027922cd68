#!/bin/sh
# Links src/main/res with the resources of the unpacked AARs and writes R.java for the app and every library package.
set -e
res="" pkgs=""
for d in ../support/target/aar/*/; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p target/generated-sources/r target/res
aapt package -f -m --auto-add-overlay --non-constant-id -J target/generated-sources/r -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res $res --extra-packages "com.renvafen.res:com.renvafen.common:com.renvafen.base$pkgs" -I /usr/share/android-framework-res/framework-res.apk -F target/res/resources.ap_
