#!/usr/bin/env bash
# Appelé par Maven (generate-sources) : déballe les AAR copiés dans target/aars et target/test-aars,
# met leurs classes sur le class path, puis aapt écrit les R.java (de l'appli et de chaque
# bibliothèque) et l'apk de ressources que Robolectric lit (target/resources.ap_).
set -euo pipefail
res=() paquets=()
for aar in target/aars/*.aar; do
  dossier=${aar%.aar}
  rm -rf "$dossier" && unzip -q -o "$aar" -d "$dossier"
  if [ -f "$dossier/classes.jar" ]; then unzip -q -o "$dossier/classes.jar" -d target/classes; fi
  if [ -d "$dossier/res" ]; then res+=(-S "$dossier/res"); fi
  paquets+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dossier/AndroidManifest.xml" | head -n 1)")
done
for aar in target/test-aars/*.aar; do
  unzip -q -o "$aar" classes.jar -d "${aar%.aar}" && unzip -q -o "${aar%.aar}/classes.jar" -d target/test-classes
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${paquets[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
