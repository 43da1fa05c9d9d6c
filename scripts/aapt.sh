#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied every AAR to target/aar-files/; unzips each into target/aar/<groupId.artifactId>/.
# 1) extracts each AAR's classes.jar into target/classes (so javac, kotlinc and surefire see it)
# 2) runs aapt v1: R.java for the app + every AAR package that has resources, and the resources APK
# 3) writes com/android/tools/test_config.properties for Robolectric (binary resources)
# 0) copies src/main/java to target/src-main, less the files named in $1 (pom.xml's build.excludes)
set -euo pipefail
T=target
rm -rf $T/src-main; cp -r src/main/java $T/src-main
( cd $T/src-main; shopt -s globstar nullglob; for g in ${1:-}; do rm -rf $g; done )
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/generated-test-resources/com/android/tools
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar); mkdir -p "$d"
  unzip -qo "$f" 'classes.jar' 'AndroidManifest.xml' 'res/*' 'libs/*' -d "$d" 2>/dev/null || true
done
for d in $T/aar/*/; do
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
done
# aapt2-era values.xml -> aapt v1 dialect: <id name=../> is <item type="id" ../>;
# a format= on an android: attr inside declare-styleable counts as a redefinition in v1
find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' \
  -e 's#<attr name="android:\([^"]*\)" format="[^"]*"#<attr name="android:\1"#g' {} +
# aapt v1 does not see forward @id/ references (aapt2 does): declare them with @+id/
find $T/aar -path '*/res/*' -name '*.xml' ! -path '*/res/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
S=(-S src/main/res); PKGS=()
for d in $T/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # exoplayer-ui and media3-ui define the same attrs in other formats: media3's res serve both R classes
    [[ "$d" == *exoplayer.exoplayer-ui/ ]] || S+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
[ -d src/main/assets ] && S+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${S[@]}" -I "$FW" \
  --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.jalvatro
P
