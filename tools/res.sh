#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R and the binary resources with aapt.
set -e
T=${1:-target}; S=""; P=""; mkdir -p $T/aar
for a in $T/aars/*.aar; do n=$(basename "$a" .aar); [ -d "$T/aar/$n" ] || unzip -qo "$a" -d "$T/aar/$n"; done
mkdir -p $T/classes $T/generated-sources/r
for d in $T/aar/*/; do
  case $d in *monitor*|*espresso*) ;; *) [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' ;; esac
  if [ -d "$d/res" ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"; fi
done
# The R packages that the app's own code imports, made from the same resources.
P="$P:app.funsdk.xm.res:com.xm.ui:ui.kit.res:app.core.ui.res"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S --extra-packages "${P#:}" \
  $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
