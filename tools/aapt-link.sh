#!/usr/bin/env bash
# Android resources without Gradle/SDK: explode the AARs that maven-dependency-plugin copied,
# link app + library resources with aapt v1 (or aapt2) into one resource APK (what Robolectric loads),
# write R.java for every library package (from the final R.txt, filtered by each AAR's own
# R.txt), and check that the hand-written R.java files agree with the linked ids.
# Called by exec-maven-plugin in generate-sources; every input is an environment variable.
set -euo pipefail

: "${AAPT:=aapt}"
: "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
: "${MANIFEST:?}" "${RES_DIRS:?}" "${AAR_DIR:?}" "${R_DIR:?}" "${OUT_APK:?}"
: "${ASSETS_DIR:=}" "${TEST_AAR_DIR:=}" "${HANDWRITTEN_R:=}" "${SRC_DIRS:=}" "${OWN_R:=}"

die() { echo "aapt-link: $*" >&2; exit 1; }
command -v "$AAPT" >/dev/null || die "'$AAPT' not found (apt-get install aapt android-framework-res)"
[ -f "$FRAMEWORK_RES" ] || die "$FRAMEWORK_RES missing (apt-get install android-framework-res)"

# ---------------------------------------------------------------------------------------------
# 1. explode every copied .aar next to itself (foo-1.0.aar -> foo-1.0/), only when new/changed.
#    AARs are built by aapt2, which accepts things aapt v1 rejects; fix those in values*/ XML:
#     <id name="x"/>                      -> <item type="id" name="x"/>  ("Found tag id where item is expected")
#     <attr format=".." name="android:x"/> -> <attr name="android:x"/>    ("Attribute android:x has already been defined")
aapt1_compat() {
  [ -d "$1/res" ] || return 0
  find "$1/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr[[:space:]]+name="(android:[^"]*)"[[:space:]]+format="[^"]*"#<attr name="\1"#g'
}
explode() {
  local aar=$1 d=${1%.aar}
  if [ ! -f "$d/.exploded" ] || [ "$aar" -nt "$d/.exploded" ]; then
    rm -rf "$d"; mkdir -p "$d"
    if command -v unzip >/dev/null; then unzip -qo "$aar" -d "$d"; else (cd "$d" && jar xf "$aar"); fi
    aapt1_compat "$d"
    touch "$d/.exploded"
  fi
}
for dir in "$AAR_DIR" ${TEST_AAR_DIR:+"$TEST_AAR_DIR"}; do
  [ -d "$dir" ] || continue
  while IFS= read -r aar; do explode "$aar"; done < <(find "$dir" -name '*.aar')
done

# ---------------------------------------------------------------------------------------------
# 2. link: app dirs win over libraries; every AAR's res/ is an auto-added overlay.
#    AAPT_MODE=aapt (default): aapt v1, left-most -S wins.  AAPT_MODE=aapt2: compile each dir,
#    link with -R overlays, last one wins (lets public.xml pin attr ids outside type 0x01).
manifest_package() { tr '\n' ' ' < "$1" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p'; }

IFS=: read -r -a app_res <<< "$RES_DIRS"
lib_res=(); assets=(); libs=()   # libs: "package|dir" of every AAR
[ -n "$ASSETS_DIR" ] && [ -d "$ASSETS_DIR" ] && assets+=(-A "$ASSETS_DIR")
while IFS= read -r m; do
  d=$(dirname "$m")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && lib_res+=("$d/res")
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  libs+=("$(manifest_package "$m")|$d")
done < <(find "$AAR_DIR" -mindepth 2 -name AndroidManifest.xml | sort)

out_dir=$(dirname "$OUT_APK")
mkdir -p "$out_dir" "$out_dir/aapt-gen"
echo "aapt-link: ${AAPT_MODE:-aapt}: ${#app_res[@]} app res dirs + ${#libs[@]} AARs against $FRAMEWORK_RES"
if [ "${AAPT_MODE:-aapt}" = aapt2 ]; then
  : "${AAPT2:=/usr/lib/android-sdk/build-tools/debian/aapt2}"
  cdir=$out_dir/aapt2-compiled; mkdir -p "$cdir"
  overlays=()
  compile() { # $1 res dir, $2 zip; library zips are kept while their AAR is unchanged
    if [ "${3:-}" = always ] || [ ! -f "$2" ] || [ "$1" -nt "$2" ]; then "$AAPT2" compile --dir "$1" -o "$2"; fi
    overlays+=(-R "$2")
  }
  for r in "${lib_res[@]}"; do compile "$r" "$cdir/lib$(echo "${r#"$AAR_DIR"}" | tr '/' '_').zip"; done
  for ((i = ${#app_res[@]} - 1; i >= 0; i--)); do   # first app dir must win: link it last
    if [ -d "${app_res[i]}" ]; then compile "${app_res[i]}" "$cdir/app$i.zip" always; fi
  done
  "$AAPT2" link --auto-add-overlay -I "$FRAMEWORK_RES" --manifest "$MANIFEST" "${overlays[@]}" "${assets[@]}" \
    --java "$out_dir/aapt-gen" --output-text-symbols "$out_dir/R.txt" -o "$OUT_APK"
else
  args=()
  for d in "${app_res[@]}"; do [ -d "$d" ] && args+=(-S "$d"); done
  for r in "${lib_res[@]}"; do args+=(-S "$r"); done
  "$AAPT" package -f -m --auto-add-overlay \
    -M "$MANIFEST" -I "$FRAMEWORK_RES" "${args[@]}" "${assets[@]}" \
    -J "$out_dir/aapt-gen" --output-text-symbols "$out_dir" \
    -F "$OUT_APK"
fi
R_TXT=$out_dir/R.txt

# ---------------------------------------------------------------------------------------------
# 3. R.java per library package: the final ids (R.txt of the link) of the symbols the AAR
#    declares in its own R.txt (all symbols when it ships none). Hand-written packages are skipped.
app_pkg=$(manifest_package "$MANIFEST")
IFS=: read -r -a handwritten <<< "$HANDWRITTEN_R"
skip=" $app_pkg ${handwritten[*]} "

rm -rf "$R_DIR"; mkdir -p "$R_DIR"
declare -A done_pkg=()
n=0
for entry in "${libs[@]}"; do
  pkg=${entry%%|*}; d=${entry#*|}
  [ -n "$pkg" ] || continue
  case "$skip" in *" $pkg "*) continue;; esac
  [ -z "${done_pkg[$pkg]:-}" ] || continue; done_pkg[$pkg]=1
  want=$d/R.txt; [ -s "$want" ] || want=$R_TXT
  mkdir -p "$R_DIR/${pkg//.//}"
  awk -v pkg="$pkg" '
    FNR == NR { want[$2 " " $3] = 1; next }
    ($2 " " $3) in want {
      if (!($2 in seen)) { seen[$2] = 1; types[++nt] = $2 }
      v = $4; for (i = 5; i <= NF; i++) v = v " " $i
      body[$2] = body[$2] "        public static final " $1 " " $3 " = " v ";\n"
    }
    END {
      print "/* Generated by tools/aapt-link.sh from the linked R.txt. Do not edit. */"
      print "package " pkg ";\n\npublic final class R {\n    private R() {}"
      for (i = 1; i <= nt; i++) printf "    public static final class %s {\n        private %s() {}\n%s    }\n", types[i], types[i], body[types[i]]
      print "}"
    }' "$want" "$R_TXT" > "$R_DIR/${pkg//.//}/R.java"
  n=$((n + 1))
done

# own packages of the app (OWN_R): the whole linked table, as an app module's R
IFS=: read -r -a own <<< "$OWN_R"
for pkg in "${own[@]}"; do
  [ -n "$pkg" ] || continue
  mkdir -p "$R_DIR/${pkg//.//}"
  awk -v pkg="$pkg" '
    { if (!($2 in seen)) { seen[$2] = 1; types[++nt] = $2 }
      v = $4; for (i = 5; i <= NF; i++) v = v " " $i
      body[$2] = body[$2] "        public static final " $1 " " $3 " = " v ";\n" }
    END {
      print "/* Generated by tools/aapt-link.sh from the linked R.txt. Do not edit. */"
      print "package " pkg ";\n\npublic final class R {\n    private R() {}"
      for (i = 1; i <= nt; i++) printf "    public static final class %s {\n        private %s() {}\n%s    }\n", types[i], types[i], body[types[i]]
      print "}"
    }' "$R_TXT" > "$R_DIR/${pkg//.//}/R.java"
  n=$((n + 1))
done

# ---------------------------------------------------------------------------------------------
# 4. hand-written R.java (fixed ids) must match the linked table: ids pinned by res/values/public.xml
bad=0
IFS=: read -r -a src_dirs <<< "$SRC_DIRS"
for pkg in "${handwritten[@]}"; do
  for s in "${src_dirs[@]}"; do
    f=$s/${pkg//.//}/R.java
    [ -f "$f" ] || continue
    while read -r type name value; do
      actual=$(awk -v t="$type" -v n="$name" '$1 == "int" && $2 == t && $3 == n { print $4 }' "$R_TXT")
      if [ -z "$actual" ]; then echo "aapt-link: $pkg.R.$type.$name: no such resource" >&2; bad=1
      elif [ $((value)) -ne $((actual)) ]; then
        printf 'aapt-link: %s.R.%s.%s = 0x%08x but aapt linked 0x%08x (pin it in res/values/public.xml)\n' \
          "$pkg" "$type" "$name" $((value)) $((actual)) >&2; bad=1
      fi
    done < <(sed -e 's#//.*##' "$f" | awk '
      /class[ \t]+[A-Za-z_]+[ \t]*\{/ { for (i = 1; i <= NF; i++) if ($i == "class") { c = $(i + 1); sub(/\{.*/, "", c) } }
      /static[ \t]+(final[ \t]+)?int[ \t]+[A-Za-z0-9_]+[ \t]*=/ {
        line = $0; sub(/.*int[ \t]+/, "", line); split(line, kv, "="); name = kv[1]; gsub(/[ \t]/, "", name)
        val = kv[2]; gsub(/[ \t;]/, "", val); print c, name, val }')
  done
done
[ "$bad" = 0 ] || die "hand-written R.java ids differ from the linked resource table"

echo "aapt-link: $OUT_APK written; R.java for $n library packages in $R_DIR"
