#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path, and has Debian's aapt make R and the resource package (.ap_) that
# Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
alvo=target
mkdir -p $alvo/classes $alvo/test-classes/com/android/tools $alvo/generated-sources/r $alvo/aar-x

recursos=(-S src/main/res)
pacotes=()
for aar in $(find $alvo/aar/main $alvo/aar/test -name '*.aar' | sort); do
    relativo=${aar#$alvo/aar/*/}
    dir=$alvo/aar-x/${relativo//\//_}
    destino=$alvo/classes
    case "$aar" in $alvo/aar/test/*) [ -f "$alvo/aar/main/$relativo" ] && continue; destino=$alvo/test-classes ;; esac
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$destino"
        done
    fi
    [ "$destino" = "$alvo/classes" ] || continue
    [ -d "$dir/res" ] && recursos+=(-S "$dir/res")
    pacote=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pacote" ] && pacotes+=("$pacote")
done

extras=$(IFS=:; echo "${pacotes[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${recursos[@]}" \
    -J $alvo/generated-sources/r --extra-packages "$extras" -F $alvo/torsalor.ap_

cat > $alvo/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$alvo/torsalor.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=br.com.torsalor
EOF
