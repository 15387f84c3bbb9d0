#!/usr/bin/env bash
# Links the app's and the Android libraries' resources with Debian's aapt: R for the app and every
# library package, and the resource APK that Robolectric loads. It also unpacks each AAR, puts its
# classes.jar on the class path (in target/classes) and makes the three text fixes that aapt 1
# needs on the libraries' resources.
set -euo pipefail
aar=$1
target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes"
res=()
packages=()
for file in "$aar"/*.aar; do
    dir=${file%.aar}
    if [ ! -d "$dir" ] || [ "$file" -nt "$dir" ]; then
        rm -rf "$dir"
        unzip -qo "$file" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -qou "$dir/classes.jar" -d "$target/classes"
    fi
    [ -d "$dir/res" ] || continue
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr [^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
link() {
    aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
        -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" "$@"
}
# The libraries' R fields are not constants, as their compiled code expects; the app's are, so
# its switch statements on ids compile. Both runs give each resource the same id.
link --non-constant-id --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen" -F "$target/app.apk"
mkdir -p "$target/generated-sources/r-app"
link -J "$target/generated-sources/r-app"
cp "$target/generated-sources/r-app/com/evvirel/twmtcast/R.java" "$gen/com/evvirel/twmtcast/R.java"
