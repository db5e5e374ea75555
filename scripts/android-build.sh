#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun in generate-sources):
# - each AAR that Maven copied to target/aars: its classes.jar goes to target/classes (the compile and test
#   class path), androidx.test's to target/test-libs (the test class path only), its res/ to aapt;
# - aapt makes R.java for the app and for each library package, and the resource table Robolectric loads;
# - test_config.properties tells Robolectric where the resources, manifest and assets are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/test-libs" "$T/generated-sources/r" "$T/test-res"
mkdir -p "$T/aar-x" "$T/test-libs" "$T/classes" "$T/generated-sources/r" "$T/test-res/com/android/tools"
res_args=()
packages=(com.facebook android.support.transition)
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  case "$name" in
    androidx.test*)
      case "$name" in *monitor*) cp "$dir/classes.jar" "$T/test-libs/monitor.jar" ;;
                      *idling*) cp "$dir/classes.jar" "$T/test-libs/idling.jar" ;; esac
      continue ;;
  esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    # an empty classes.jar (support-v4 only gathers its parts) makes unzip warn
    if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$T/classes" || [ $? -le 11 ]; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$extra"
root=$(pwd)
cat > "$T/test-res/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
PROPS
