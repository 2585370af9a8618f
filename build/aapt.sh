#!/usr/bin/env bash
# Run by the build (pom.xml, generate-sources) after the AARs are copied to target/aar (the app's)
# and target/aar-test (the tests'): unpacks each AAR and puts its classes on the class path, then
# links the app's resources with the app AARs' into R (one class a package) and target/resources.ap_.
set -euo pipefail
root="$PWD"
mkdir -p target/classes target/test-classes target/generated-sources/r

unpack() { # AAR file, folder its classes go to
    rm -rf "${1%.aar}" && mkdir "${1%.aar}" && (cd "${1%.aar}" && jar xf "$root/$1")
    if [ -f "${1%.aar}/classes.jar" ]; then
        (cd "$2" && jar xf "$root/${1%.aar}/classes.jar")
    fi
}

for aar in target/aar-test/*.aar; do
    unpack "$aar" target/test-classes
done
res=()
packages=()
for aar in target/aar/*.aar; do
    unpack "$aar" target/classes
    dir="${aar%.aar}"
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
