set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
res=(); pk=()
for a in $T/aar/*.aar; do n=$(basename $a .aar); mkdir -p $T/aarx/$n; (cd $T/aarx/$n && unzip -qo ../../../$a); done
for d in $T/aarx/*/; do
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*' 2>/dev/null)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pk+=("$p")
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
mkdir -p $T/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/classes/com/android/tools/test_config.properties
