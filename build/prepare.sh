#!/usr/bin/env bash
# Runs inside the Maven build (generate-sources), from the project's root.
#   $1  a file with the class path that Maven resolved (the AARs are on it as .aar files)
#   $2  the build directory (target)
#   $3  the first-commit files still left out of the build (pom.xml, excluded.sources)
#   $4  true to leave the Kotlin sources out (pom.xml, kotlin.skip)
# It lays out target/build-src (src/main/java less the left-out files), unpacks each AAR's
# classes.jar into target/classes and its res/ beside it, and runs Debian's aapt for R and the
# resources apk (with src/main/assets) that Robolectric loads.
set -euo pipefail
classpath=$(cat "$1")
target="$2"
excluded="$3"
skip_kotlin="${4:-false}"
aars=$target/aar
rm -rf "$target/build-src" "$target/generated-sources/r"
mkdir -p "$target/build-src" "$target/generated-sources/r" "$target/classes" "$aars" "$target/test-classes/com/android/tools"

# The sources that are in the build: links to the first commit's files.
declare -A skip=()
for f in $excluded; do skip["$f"]=1; done
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | while read -r f; do
  [[ -n "${skip["src/main/java/$f"]:-}" ]] && continue
  [[ "$skip_kotlin" == true && "$f" == *.kt ]] && continue
  mkdir -p "$target/build-src/$(dirname "$f")"
  ln -s "$PWD/src/main/java/$f" "$target/build-src/$f"
done

# The AARs: classes onto the class path, resources and packages for aapt.
res_dirs=()
packages="com.quanevan.tyty.common:com.quanevan.common:com.quanevan.scanning:com.quanevan.service"
IFS=':' read -r -a entries <<< "$classpath"
for aar in "${entries[@]}"; do
  [[ "$aar" == *.aar ]] || continue
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  if [[ ! -f "$dir/.done" || "$aar" -nt "$dir/.done" ]]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [[ -f "$dir/classes.jar" ]] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
    touch "$dir/.done"
  fi
  if [[ -d "$dir/res" && -n "$(ls -A "$dir/res")" ]]; then
    res_dirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [[ -n "$pkg" ]] && packages="$packages:$pkg"
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$packages" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.quanevan.tyty.inst
PROPS
