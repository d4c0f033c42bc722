#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, merges their classes into the class
# folders, runs Debian's aapt over the app's res and the libraries' res, and writes the R classes
# and Robolectric's test_config.properties. Run by the pom in generate-sources.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
framework=/usr/share/android-framework-res/framework-res.apk

# Each AAR once per clean build: the stamp lives in target/classes, which mvn clean removes.
if [ ! -f "$t/classes/.aars-done" ]; then
  rm -rf "$t/aar"
  for scope in main test; do
    dest="$t/classes"; [ "$scope" = test ] && dest="$t/test-classes"
    mkdir -p "$dest"
    for aar in "$t/aars/$scope"/*.aar; do
      name=$(basename "$aar" .aar)
      dir="$t/aar/$name"
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        tmp="$dir/unjar"; rm -rf "$tmp"; mkdir -p "$tmp"
        unzip -q -o "$jar" -d "$tmp"
        # Kotlin finds top-level functions through META-INF/*.kotlin_module: keep one per library.
        for m in "$tmp"/META-INF/*.kotlin_module; do
          [ -f "$m" ] && mv "$m" "$tmp/META-INF/$name-$(basename "$jar" .jar)-$(basename "$m")"
        done
        cp -r "$tmp"/. "$dest"/
        rm -rf "$tmp"
      done
      if [ -d "$dir/res" ]; then
        # aapt 10 rejects <id name="x"/>, and API 29's framework has no android:lStar.
        find "$dir/res" -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' \
          -e '/<attr name="android:lStar"\s*\/>/d' {} +
      fi
    done
  done
  touch "$t/classes/.aars-done"
fi

gen="$t/generated-sources/r"
rm -rf "$gen" "$t/r-txt"
mkdir -p "$gen" "$t/r-txt"
args=()
for dir in "$t"/aar/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" "${args[@]}" \
  -J "$gen" -F "$t/resources.ap_" --output-text-symbols "$t/r-txt" 2>&1 | grep -v 'nothing matches overlay' || true
[ -f "$gen/pt/pririvio/sync/R.java" ] || { echo "aapt failed" >&2; exit 1; }
python3 "$root/tools/library-r.py" "$t/aar" "$t/r-txt/R.txt" "$gen"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=pt.pririvio.sync
PROPS
