#!/bin/bash
# Run by maven-antrun-plugin (generate-sources) from the project folder, after copy-dependencies
# has put the AARs in target/aar/main (compile/runtime) and target/aar/all (with test ones).
#  1. explode each AAR; its classes.jar and libs/*.jar go into target/classes (test-only AARs:
#     target/test-classes), so kotlinc, javac and surefire see them;
#  2. make AGP-built AAR resources acceptable to Debian's aapt 1 (API 29);
#  3. aapt: R.java for the app and each AAR package, and target/resources.ap_ (with assets);
#  4. com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
PKG=com.alsarex.adminhands
FW=/usr/share/android-framework-res/framework-res.apk
T=$PWD/target X=$PWD/target/aar-x
if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
  echo "aar.sh: needs Debian's aapt and framework-res: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/tmp" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

explode() { # AAR, classes dir
  local d=$X/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  return 0
}

res_args=() pkgs=()
for a in "$T"/aar/main/*.aar; do
  explode "$a" "$T/classes"
  d=$X/$(basename "$a" .aar)
  [ -d "$d/res" ] || continue
  res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  shopt -s nullglob
  vals=("$d"/res/values*/*.xml)
  shopt -u nullglob
  if [ ${#vals[@]} -gt 0 ]; then
    # <id name="x"/> -> <item type="id" name="x"/>; no format= on android: attrs (declare-styleable)
    sed -i -e 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' \
           -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
           -e 's#<attr format="[^"]*" \(name="android:\)#<attr \1#g' "${vals[@]}"
  fi
  # Pre-declare every id the AAR uses that its values don't, so forward @id/x references resolve.
  mkdir -p "$d/res/values"
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    comm -23 <(grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$d/res" | sed 's#.*/##' | sort -u) \
             <(cat "${vals[@]}" /dev/null | grep -oE '<item [^>]*type="id"[^>]*>' | sed 's/.*name="\([^"]*\)".*/\1/' | sort -u) |
      sed 's#.*#  <item type="id" name="&"/>#'
    echo '</resources>'; } > "$d/res/values/aapt-ids.xml"
done

# Test-only AARs (Robolectric's androidx.test ones): classes only, into target/test-classes.
for a in "$T"/aar/all/*.aar; do
  [ -f "$T/aar/main/$(basename "$a")" ] || explode "$a" "$T/test-classes"
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FW \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" -S src/main/res "${res_args[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"}

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
EOF
