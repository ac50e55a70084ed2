#!/usr/bin/env bash
# Android pre-compile step for a plain Maven build (no Android SDK, no Gradle, no AGP).
# Run by exec-maven-plugin in generate-sources; every setting comes from the environment
# (see <environmentVariables> of the exec-maven-plugin execution in pom.xml).
#
#  1. unzips every AAR that Maven resolved (the lists come from dependency:build-classpath)
#     into $AAR_DIR/<group>-<artifact>-<version>/ and patches the few aapt2-only constructs
#     in their res/ that Debian's aapt (v1, Android 10) rejects
#  2. unzips each main AAR's classes.jar (+ libs/*.jar) into $CLASSES_DIR (target/classes,
#     which is on the compile AND the test class path), and each test-only AAR's into
#     $TEST_CLASSES_DIR (target/test-classes)
#  3. runs aapt over the app's res + every AAR's res against framework-res.apk (API 29):
#     R.java for the app package (final ids) + the binary resource apk $RESOURCE_APK
#  4. writes an R.java for every AAR package and every package in $EXTRA_PACKAGES whose
#     nested classes extend the app R's nested classes (so one copy of the ids is compiled;
#     precompiled AAR code resolves getstatic androidx/appcompat/R$id.x via the superclass)
#  5. writes com/android/tools/test_config.properties for Robolectric's binary resources
#  6. links every source file of $SRC_DIR that $STAY_OUT does not name into $SOURCES_OUT, the
#     source root that kotlinc and javac compile (one list keeps files out of both)
#  7. runs protoc over $PROTO_SRC/*.proto into $PROTO_OUT (protobuf-lite Java classes)
set -euo pipefail

: "${BUILD_DIR:?}" "${AAR_DIR:?}" "${MAIN_AARS_FILE:?}" "${TEST_AARS_FILE:?}"
: "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}" "${MANIFEST:?}" "${RES_DIR:?}" "${ASSETS_DIR:?}"
: "${FRAMEWORK_RES:?}" "${R_DIR:?}" "${RESOURCE_APK:?}"
EXTRA_PACKAGES="${EXTRA_PACKAGES:-}"
AAPT="${AAPT:-aapt}"
JAR_TOOL="${JAR_TOOL:-jar}"
STAMP=.extracted-v4   # bump when aapt1_compat changes

command -v "$AAPT" >/dev/null || { echo "android-prepare: aapt not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing (apt-get install -y android-framework-res)" >&2; exit 1; }

mkdir -p "$AAR_DIR" "$CLASSES_DIR" "$TEST_CLASSES_DIR" "$R_DIR"

# ---- the compiled sources: $SRC_DIR less the files named in $STAY_OUT (path, then a tab and the reason) ----
: "${SRC_DIR:?}" "${STAY_OUT:?}" "${SOURCES_OUT:?}"
(cd "$SRC_DIR" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | LC_ALL=C sort) > "$BUILD_DIR/all-sources.txt"
sed -E -e '/^[[:space:]]*(#|$)/d' -e 's/[[:space:]].*//' "$STAY_OUT" | LC_ALL=C sort -u > "$BUILD_DIR/stay-out.txt"
LC_ALL=C comm -13 "$BUILD_DIR/all-sources.txt" "$BUILD_DIR/stay-out.txt" | sed 's/^/android-prepare: stay-out list names a missing file: /' >&2
rm -rf "$SOURCES_OUT"; mkdir -p "$SOURCES_OUT"
LC_ALL=C comm -23 "$BUILD_DIR/all-sources.txt" "$BUILD_DIR/stay-out.txt" > "$BUILD_DIR/compiled-sources.txt"
sed 's|/[^/]*$||' "$BUILD_DIR/compiled-sources.txt" | sort -u | (cd "$SOURCES_OUT" && xargs -r mkdir -p)
while IFS= read -r f; do ln -s "$SRC_DIR/$f" "$SOURCES_OUT/$f"; done < "$BUILD_DIR/compiled-sources.txt"
echo "android-prepare: $(wc -l < "$BUILD_DIR/compiled-sources.txt") source file(s) compiled, $(wc -l < "$BUILD_DIR/stay-out.txt") left out"

# ---- protobuf-lite classes ----
rm -rf "$PROTO_OUT"; mkdir -p "$PROTO_OUT"
if compgen -G "$PROTO_SRC/*.proto" >/dev/null; then
  chmod +x "$PROTOC"
  "$PROTOC" --java_out=lite:"$PROTO_OUT" -I "$PROTO_SRC" "$PROTO_SRC"/*.proto
fi

# unzip is ~10x faster than starting a JVM for `jar xf`; fall back to jar where it is missing
unzip_to() {  # $1 = zip file, $2 = destination dir
  if command -v unzip >/dev/null; then
    unzip -qo "$1" -d "$2"
  else
    (cd "$2" && "$JAR_TOOL" xf "$1")
  fi
  rm -f "$2/META-INF/MANIFEST.MF"
}

# dependency:build-classpath writes one line, entries separated by ':' (no final newline)
read_list() { [ -s "$1" ] && { tr ':' '\n' < "$1"; echo; } | sed '/^$/d' || true; }

# ~/.m2/repository/<group path>/<artifact>/<version>/<artifact>-<version>.aar -> <group tail>-<artifact>-<version>
aar_dir_name() {
  local d
  d=$(dirname "$1")
  echo "$(basename "$(dirname "$(dirname "$d")")")-$(basename "$(dirname "$d")")-$(basename "$d")"
}

# AARs are built with aapt2; rewrite the few constructs that aapt v1 rejects:
#   <id name="x"/>                          -> <item type="id" name="x"/>   (lifecycle 2.6, savedstate 1.1)
#   <attr name="android:x" format="..."/>   -> <attr name="android:x"/>     (constraintlayout 2.1 re-declares
#                                              framework attrs with a format inside declare-styleable)
#   "@id/x" in layouts/xml (forward ref)    -> "@+id/x"                     (material 1.4 layouts)
aapt1_compat() {
  [ -d "$1/res" ] || return 0
  find "$1/res" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
  find "$1/res" -type f -name '*.xml' ! -path '*/values*/*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

extract_aar() {  # $1 = .aar file; prints the extraction dir
  local out
  out="$AAR_DIR/$(aar_dir_name "$1")"
  if [ ! -f "$out/$STAMP" ] || [ "$1" -nt "$out/$STAMP" ]; then
    rm -rf "$out"; mkdir -p "$out"
    unzip_to "$1" "$out"
    aapt1_compat "$out"
    touch "$out/$STAMP"
  fi
  echo "$out"
}

unjar_classes() {  # $1 = extracted aar dir, $2 = destination classes dir
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] && unzip_to "$jar" "$2"
  done
  return 0
}

manifest_package() {
  grep -o '[[:space:]]package="[^"]*"' "$1" 2>/dev/null | head -n1 | sed 's/.*package="\([^"]*\)"/\1/' || true
}

app_package=$(manifest_package "$MANIFEST")
[ -n "$app_package" ] || { echo "android-prepare: no package=\"...\" in $MANIFEST" >&2; exit 1; }
res_args=(-S "$RES_DIR")
asset_args=()
[ -d "$ASSETS_DIR" ] && asset_args+=(-A "$ASSETS_DIR")
packages=()
IFS=':' read -r -a packages <<< "$EXTRA_PACKAGES" || true

n=0
while IFS= read -r aar; do
  case "$aar" in *.aar) ;; *) continue ;; esac
  dir=$(extract_aar "$aar")
  unjar_classes "$dir" "$CLASSES_DIR"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then asset_args+=(-A "$dir/assets"); fi
  packages+=("$(manifest_package "$dir/AndroidManifest.xml")")
  n=$((n + 1))
done < <(read_list "$MAIN_AARS_FILE")

t=0
while IFS= read -r aar; do
  case "$aar" in *.aar) ;; *) continue ;; esac
  dir=$(extract_aar "$aar")
  unjar_classes "$dir" "$TEST_CLASSES_DIR"
  t=$((t + 1))
done < <(read_list "$TEST_AARS_FILE")

# ---- aapt: app R.java (+ R.txt) and the binary resource apk ----
gen="$BUILD_DIR/aapt-gen"
rm -rf "$gen"; mkdir -p "$gen/src"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  ${asset_args[@]+"${asset_args[@]}"} \
  -J "$gen/src" \
  --output-text-symbols "$gen" \
  -F "$RESOURCE_APK"

# Robolectric lists an asset folder's subfolders only from zip directory entries, which aapt does
# not write: add one for each asset folder
dirs="$gen/asset-dirs"; mkdir -p "$dirs/assets"
for a in ${asset_args[@]+"${asset_args[@]}"}; do
  [ "$a" = -A ] && continue
  (cd "$a" && find . -mindepth 1 -type d) | (cd "$dirs/assets" && xargs -r mkdir -p)
done
(cd "$dirs" && "$JAR_TOOL" uf "$RESOURCE_APK" assets)

app_r="$gen/src/${app_package//.//}/R.java"
# let the per-package R classes extend the app R's nested classes
sed -i -E 's/^([[:space:]]+public static) final class /\1 class /' "$app_r"
kinds=$(sed -n -E 's/^[[:space:]]+public static class ([A-Za-z0-9_]+) \{.*/\1/p' "$app_r")

extra=$(printf '%s\n' "${packages[@]}" | sed '/^$/d' | { grep -vxF "$app_package" || true; } | sort -u)
for pkg in $extra; do
  f="$gen/src/${pkg//.//}/R.java"
  mkdir -p "$(dirname "$f")"
  {
    echo "/* Generated by src/build/android-prepare.sh: ids live in $app_package.R */"
    echo "package $pkg;"
    echo
    echo "public final class R {"
    echo "  private R() {}"
    for k in $kinds; do
      echo "  public static final class $k extends $app_package.R.$k { private $k() {} }"
    done
    echo "}"
  } > "$f"
done

# copy into $R_DIR only what changed, so javac/kotlinc do not recompile for nothing
(cd "$gen/src" && find . -name '*.java') | while IFS= read -r f; do
  if ! cmp -s "$gen/src/$f" "$R_DIR/$f"; then mkdir -p "$(dirname "$R_DIR/$f")"; cp "$gen/src/$f" "$R_DIR/$f"; fi
done
(cd "$R_DIR" && find . -name '*.java') | while IFS= read -r f; do
  [ -f "$gen/src/$f" ] || rm -f "$R_DIR/$f"
done

echo "android-prepare: $n main AAR(s), $t test AAR(s), $(( ${#res_args[@]} / 2 )) res dir(s); R for $app_package + $(echo "$extra" | sed '/^$/d' | wc -l) package(s) extending it"

# ---- Robolectric build-system API (binary resources) ----
cfg="$TEST_CLASSES_DIR/com/android/tools/test_config.properties"
mkdir -p "$(dirname "$cfg")"
cat > "$cfg" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$RESOURCE_APK
android_merged_assets=$ASSETS_DIR
android_custom_package=$app_package
EOF
