#!/usr/bin/env bash
# The Android steps that Maven has no plugin for here:
# 1. target/src = src/main/java and stubs/java, less the files in the pom's compile.excludes;
# 2. each AAR's classes onto the class path (target/classes), and its res/ and package name kept;
# 3. Debian's aapt links src/main/res with every AAR's res/ into target/murge.ap_ and writes R
#    for com.dorvira.murge and each library package; the assets are src/main/assets and the
#    stand-ins' stubs/assets;
# 4. com/android/tools/test_config.properties, which points Robolectric at that resource table.
set -euo pipefail
shopt -s globstar nullglob
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
excludes=${1:-}

rm -rf "$t/src"; mkdir -p "$t/src" "$t/classes" "$t/aars"
cp -r "$base/src/main/java/." "$t/src/"
[ -d "$base/stubs/java" ] && cp -r "$base/stubs/java/." "$t/src/"
(cd "$t/src" && for p in $excludes; do rm -f $p; done)

packages=(com.facebook com.twilio.verification com.torvivo)
res=()
for aar in "$t"/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
    for j in "$d"/libs/*.jar; do unzip -qo "$j" -d "$t/classes"; done
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
[ -d "$base/stubs/assets" ] && assets+=(-A "$base/stubs/assets")
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.dorvira.murge | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/murge.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/murge.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dorvira.murge
PROPS
