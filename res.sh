#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aar,
# links their resources with the app's through aapt2, and tells Robolectric where the app is.
set -e
T=$PWD/target
rm -rf "$T/aarres" "$T/r" && mkdir -p "$T/aarres" "$T/classes" "$T/test-classes/com/android/tools"
overlays=() packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar) dir=$T/aarres/$name
  unzip -q -o "$aar" -d "$dir"
  out=$T/classes
  [[ $name == androidx.test* ]] && out=$T/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  if [ -d "$dir/res" ]; then
    # aapt2 and framework-res here know API 29: drop newer folders and the API 31 attr lStar.
    rm -rf "$dir"/res/*-v3[0-9]* "$dir"/res/*-v[4-9][0-9]*
    sed -i 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' "$dir"/res/values/values.xml 2>/dev/null || true
    aapt2 compile --dir "$dir/res" -o "$dir.zip"
    overlays+=(-R "$dir.zip")
  fi
done
aapt2 compile --dir src/main/res -o "$T/aarres/app.zip"
aapt2 link -o "$T/app.ap_" -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --manifest src/main/AndroidManifest.xml -A src/main/assets --java "$T/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" "${overlays[@]}" -R "$T/aarres/app.zip"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/app.ap_
android_custom_package=com.eltenix.figfcu
END
