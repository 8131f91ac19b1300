#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies brought, puts their classes on the class paths, and has
# Debian's aapt build R (app, library packages and every AAR package) and the resource apk that
# Robolectric loads. Run by maven-antrun-plugin in generate-sources with the build directory.
set -euo pipefail
T=$1
ROOT=$(pwd)
X=$T/aar/unpacked
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/android"

unpack() { # aar, destination for its classes
  local aar=$1 dest=$2 name
  name=$(basename "$aar" .aar)
  if [ ! -e "$X/$name/.done" ]; then
    rm -rf "$X/$name"; mkdir -p "$X/$name"
    unzip -q -o "$aar" -d "$X/$name"
    for f in "$X/$name"/res/values*/*.xml; do
      [ -e "$f" ] || continue
      sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' "$f"
    done
    # old aapt wants an id declared (@+id) before a layout refers to it
    for f in "$X/$name"/res/layout*/*.xml; do
      [ -e "$f" ] && sed -i 's#"@id/#"@+id/#g' "$f"
    done
    touch "$X/$name/.done"
  fi
  for jar in "$X/$name/classes.jar" "$X/$name"/libs/*.jar; do
    [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
  done
  echo "$X/$name"
}

RES_ARGS=(-S src/main/res)
PKGS="com.galvivia.captchadialog:com.alvilix.moreapps"
for aar in "$T"/aar/main/*/*.aar; do
  d=$(unpack "$aar" "$T/classes")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  PKGS="$PKGS:$p"
done
for aar in "$T"/aar/test/*/*.aar; do
  unpack "$aar" "$T/test-classes" >/dev/null
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${RES_ARGS[@]}" -A src/main/assets \
  --extra-packages "$PKGS" -J "$T/generated-sources/r" -F "$T/android/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=com.alvilix.androidenwt
PROPS
