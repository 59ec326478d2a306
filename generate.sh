#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar and puts their classes in
# target/classes, generates the AIDL interfaces and links the resources with Debian's aidl and aapt.
set -euo pipefail
gen=target/generated-sources
mkdir -p target/classes $gen/aidl $gen/r
aidl --lang=java -Isrc/main/aidl -o$gen/aidl src/main/aidl/com/syrafen/elelib/*.aidl
res= pkgs=
for a in target/aar/*.aar; do
  d=${a%.aar}
  mkdir -p $d && (cd $d && jar xf ../$(basename $a))
  (cd target/classes && jar xf ../../$d/classes.jar)
  if [ -d $d/res ]; then res="$res -S $d/res"; fi
  if [ -s $d/R.txt ]; then pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/app.apk -J $gen/r --extra-packages ${pkgs#:}
# The app's own R.java is committed
rm $gen/r/com/syrafen/alaskaelemachinery/R.java
