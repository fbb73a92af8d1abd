#!/usr/bin/env bash
# Turns the AARs that Maven copied into target/aars/{main,test} into what javac and Robolectric need:
#  1. unpacks each AAR into its own folder, and the classes of its classes.jar (and libs/*.jar) into
#     target/classes (main AARs) or target/test-classes (test-only AARs), which are on Maven's class paths;
#  2. runs Debian's aapt over the app's res/ and every AAR's res/ to write R.java for the app package and
#     for each library package with resources (--extra-packages) into target/generated-sources/r, and
#     target/resources.ap_ (resources.arsc, compiled res/, binary manifest, assets) for Robolectric.
# Usage: android-res.sh <project basedir> <build directory>
set -euo pipefail

basedir=$1
target=$2
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$basedir/src/main/AndroidManifest.xml
aars=$target/aars
gen=$target/generated-sources/r
apk=$target/resources.ap_

for tool in "$aapt" unzip; do
  if ! command -v "$tool" >/dev/null 2>&1; then
    echo "android-res.sh: '$tool' not found: apt-get update && apt-get install -y aapt android-framework-res unzip" >&2
    exit 1
  fi
done
if [ ! -f "$framework" ]; then
  echo "android-res.sh: $framework not found: apt-get install -y android-framework-res" >&2
  exit 1
fi

shopt -s nullglob

# 1. Unpack the AARs.
unpack() { # <folder of .aar files> <classes output folder>
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    local dir=${aar%.aar}
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
unpack "$aars/main" "$target/classes"
unpack "$aars/test" "$target/test-classes"

# 2. Resources. The app's res/ comes first: with --auto-add-overlay the first -S that defines a resource wins.
res_args=()
[ -d "$basedir/src/main/res" ] && res_args+=(-S "$basedir/src/main/res")
# Resources that the replaced libraries in stubs/ would have shipped
[ -d "$basedir/stubs/res" ] && res_args+=(-S "$basedir/stubs/res")
assets=$target/merged-assets
rm -rf "$assets"
mkdir -p "$assets"
# The in-tree library shares the app's resource set and gets an R of its own
pkgs=(com.cydavio.library)
# Replacements in stubs/ that read their own resources get an R of their own, as their AARs would
pkgs+=(com.baoyz.actionsheet)
for lib in "$aars"/main/*/; do
  lib=${lib%/}
  if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then
    res_args+=(-S "$lib/res")
  fi
  # Every library with resources (non-empty R.txt) gets an R class with the app's ids, as the Android
  # Gradle plugin does: the library's classes.jar (R stripped) and app code may read it.
  if [ -s "$lib/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n1)")
  fi
  if [ -d "$lib/assets" ]; then cp -R "$lib/assets/." "$assets/"; fi
done
# The app's assets last, so that they win over a library's of the same name.
if [ -d "$basedir/src/main/assets" ]; then cp -R "$basedir/src/main/assets/." "$assets/"; fi
extra_args=()
if [ ${#pkgs[@]} -gt 0 ]; then
  extra_args=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
fi

rm -rf "$gen" "$apk"
mkdir -p "$gen"
"$aapt" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$framework" "${res_args[@]}" -A "$assets" \
  -J "$gen" "${extra_args[@]}" -F "$apk"
echo "android-res.sh: $(find "$gen" -name R.java | wc -l) R.java files, $apk ($(stat -c %s "$apk") bytes)"
