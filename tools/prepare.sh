#!/usr/bin/env bash
# Build step (generate-sources): gathers the sources that are in the build, puts the AARs' classes
# on the class path, links the resources with aapt2 into R classes and the .ap_ Robolectric reads.
# $1: the exclude list of pom.xml (paths or globs, one a line); $2: the build's folder (target).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${2:-target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/build-src $T/classes $T/res-flat $T/generated-sources/r $T/test-classes/com/android/tools
printf '%s\n' "${1:-}" | sed 's/^[[:space:]]*//;s/[[:space:]]*$//' | grep -v '^$' > $T/excludes.txt || true

# sources in the build: the app and the stand-ins of outside code, less the exclude list
rm -rf $T/build-src && mkdir -p $T/build-src
cp -r src/main/java/. $T/build-src/
[ -d stubs/java ] && cp -r stubs/java/. $T/build-src/
(shopt -s extglob; cd $T/build-src && while IFS= read -r x; do rm -rf -- $x; done < ../excludes.txt)
# androidx.recyclerview's R$attr, R$dimen and R$styleable are built once, by their own javac call below
rm -f $T/build-src/androidx/recyclerview/R\$*.java

# the AARs: classes on the class path, resources compiled once each
pkgs=net.lanranor.fcem
for f in $T/aars/*.aar; do
  a=$(basename "$f" .aar); d=$T/aars/$a
  if [ ! -f "$T/res-flat/$a.stamp" ]; then
    rm -rf "$d" && unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
    [ -d "$d/res" ] && [ "$a" = "${a#support-}" ] && aapt2 compile --dir "$d/res" -o "$T/res-flat/$a.zip"
    touch "$T/res-flat/$a.stamp"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -f "$T/res-flat/$a.zip" ] && [ -n "$p" ] && [ "$p" != androidx.recyclerview ]; then pkgs="$pkgs:$p"; fi
done

# the app's resources, linked over the libraries' (getbase's floatingactionbutton over material's,
# whose styleable FloatingActionButton it replaces: the app's floating buttons are getbase's) with the ids the first commit's R classes name
rm -f $T/app-res.zip
aapt2 compile --dir src/main/res -o $T/app-res.zip
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -I $FW --manifest src/main/AndroidManifest.xml --auto-add-overlay --no-version-vectors \
  --stable-ids tools/stable-ids.txt --java $T/generated-sources/r --extra-packages "$pkgs" \
  -o $T/app.ap_ "${assets[@]}" $(ls $T/res-flat/*.zip | grep -v floatingactionbutton) \
  -R $T/res-flat/floatingactionbutton-*.zip -R $T/app-res.zip
# androidx.recyclerview's R$attr, R$dimen and R$styleable stand in src/main/java; javac needs their outer class
mkdir -p $T/generated-sources/r/androidx/recyclerview
echo 'package androidx.recyclerview; public final class R { }' > $T/generated-sources/r/androidx/recyclerview/R.java
# ... and compiled on their own, out of the app's compile: there javac may take them for RecyclerView's
# nested R classes (named so in its class files) and fail or write no class file for them
javac -nowarn -source 8 -target 8 -d $T/classes $T/generated-sources/r/androidx/recyclerview/R.java src/main/java/androidx/recyclerview/*.java 2>&1 | grep -v '^warning' || true

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(cd $T && pwd)/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=net.lanranor
PROPS
