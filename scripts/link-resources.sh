#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class paths and links the
# app's resources with Debian's aapt2 against its framework-res.apk, keeping the ids of R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
pkg=com.wellenor.nala73
main=$(tr ':' ' ' < $t/aars-main.txt)
all=$(tr ':' ' ' < $t/aars-all.txt)

# Unpack the AARs again only when their set changes.
if [ "$(cat $t/aar/list 2>/dev/null)" != "$all" ]; then
  rm -rf $t/aar $t/classes $t/test-classes
  mkdir -p $t/aar $t/classes $t/test-classes
  for a in $all; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    out=$t/test-classes
    case " $main " in *" $a "*) out=$t/classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*'
    done
  done
  echo "$all" > $t/aar/list
fi

# Compile each library's resources and the app's, dependencies first, the app last.
mkdir -p $t/res
overlays=()
extra=()
for a in $main; do
  d=$t/aar/$(basename "$a" .aar)
  if [ -s "$d/R.txt" ]; then
    extra+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  if [ -d "$d/res" ]; then
    [ -f "$d.zip" ] || aapt2 compile --dir "$d/res" -o "$d.zip"
    overlays+=(-R "$d.zip")
  fi
done
rm -f $t/res/app.zip
aapt2 compile --dir src/main/res -o $t/res/app.zip

# Stable ids from the committed R.java (style names turn '_' back into '.').
awk -v p=$pkg '
  /static final class/ { type = $5 }
  /public static int/ { name = $4; if (type == "style") gsub("_", ".", name);
                        sub(";", "", $6); printf "%s:%s/%s = 0x%08x\n", p, type, name, $6 }
' src/main/java/com/wellenor/nala73/R.java > $t/res/ids.txt

gen=$t/generated-sources/r
rm -rf $gen && mkdir -p $gen
aapt2 link -o $t/app.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --auto-add-overlay "${overlays[@]}" -R $t/res/app.zip \
  --stable-ids $t/res/ids.txt --emit-ids $t/res/linked.txt --java $gen --extra-packages "$(IFS=:; echo "${extra[*]}")"

# Every resource that R.java names must carry R.java's id in the linked table.
awk 'NR == FNR { id[$1] = $3; next }
     ($1 in id) && id[$1] != $3 { print "not the id of R.java: " $0; bad = 1 }
     END { exit bad }' $t/res/ids.txt $t/res/linked.txt
rm $gen/com/wellenor/nala73/R.java
