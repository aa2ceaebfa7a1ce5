#!/usr/bin/env bash
# Run by the build (pom.xml, generate-sources): unpacks the AARs that Maven copied, puts their classes
# on the class path, and runs aapt over the app's and the AARs' resources, giving R.java for javac and
# the resource APK and manifest that Robolectric reads through test_config.properties.
set -euo pipefail
base=$1 target=$2
cd "$target"
mkdir -p classes test-aar-classes generated-sources/aapt tmp test-classes/com/android/tools
res=() packages=()
for aar in aars/*.aar test-aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case $aar in test-aars/*) out=test-aar-classes ;; *) out=classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
  [ "$out" = classes ] || continue
  # The support library's attributes clash with androidx.core's, and nothing here reads its resources.
  case ${aar##*/} in com.android.support* | android.arch.*) continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J generated-sources/aapt -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=Cknb.HiddenTag
PROPS
