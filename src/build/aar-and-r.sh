#!/usr/bin/env bash
# Unpacks each AAR under target/aar/NAME, puts its classes in target/classes and has aapt make R
# for the app and for the libraries whose classes use their own R. Argument: the target directory.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar"
for f in "$target"/aar-files/*.aar; do
  dir="$target/aar/$(basename "$f" .aar)"
  [ -d "$dir" ] && continue
  unzip -qo "$f" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  # aapt (Android 10 level) refuses these in the libraries' values files
  find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
    -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g' \
    -e 's|<attr format="[^"]*" (name="android:[^"]*")|<attr \1|g' \
    -e '/android:lStar/d' {} + 2>/dev/null || true
done
packages=androidx.activity:androidx.appcompat:androidx.appcompat.resources:androidx.constraintlayout.widget
packages=$packages:androidx.coordinatorlayout:androidx.core:androidx.customview.poolingcontainer
packages=$packages:androidx.databinding.library:androidx.databinding.library.baseAdapters:androidx.fragment
packages=$packages:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.navigation
packages=$packages:androidx.navigation.common:androidx.navigation.fragment:androidx.recyclerview
packages=$packages:androidx.savedstate:androidx.startup:androidx.swiperefreshlayout:androidx.transition
packages=$packages:androidx.window:com.google.android.gms.base:com.google.android.gms.common
res=()
for d in "$target"/aar/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
