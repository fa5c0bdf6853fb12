#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AAR libraries onto the class path,
# rewrites the pre-AndroidX ones (material-dialogs, materialprogressbar) to the AndroidX names,
# compiles the resources with Debian's aapt into R sources and target/resources.ap_, and writes the
# config that tells Robolectric where they are. Called by pom.xml: build-android.sh <basedir> <jarjar class path>
set -euo pipefail
base=$1; jarjar_cp=$2; t=$base/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
cat > "$t/jarjar-rules.txt" <<'RULES'
rule android.support.annotation.** androidx.annotation.@1
rule android.support.v4.content.** androidx.core.content.@1
rule android.support.v4.graphics.** androidx.core.graphics.@1
rule android.support.v4.util.** androidx.collection.@1
rule android.support.v4.view.** androidx.core.view.@1
rule android.support.v7.widget.RecyclerView** androidx.recyclerview.widget.RecyclerView@1
rule android.support.v7.widget.GridLayoutManager** androidx.recyclerview.widget.GridLayoutManager@1
rule android.support.v7.widget.LinearLayoutManager** androidx.recyclerview.widget.LinearLayoutManager@1
rule android.support.v7.widget.** androidx.appcompat.widget.@1
RULES
res=(); pkgs=()
for f in "$t"/aar-all/*.aar; do
  n=$(basename "$f" .aar); d=$t/aar/$n; jar=$d/classes.jar
  unzip -qo "$f" -d "$d"
  case $n in
    core-0.9.6.0|library-1.4.2)
      java -cp "$jarjar_cp" org.pantsbuild.jarjar.Main process "$t/jarjar-rules.txt" "$jar" "$d/androidx.jar"
      jar=$d/androidx.jar
      [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i \
        -e 's/android\.support\.v7\.widget\.RecyclerView/androidx.recyclerview.widget.RecyclerView/g' \
        -e 's/android\.support\.v7\.widget\./androidx.appcompat.widget./g' {} + ;;
  esac
  if [ -f "$t/aar-main/$n.aar" ]; then out=$t/classes; else out=$t/test-classes; fi
  [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
  if [ "$out" = "$t/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # What aapt v1 does not accept in these libraries.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.norvano.videoplayer.mxplayer
PROPS
