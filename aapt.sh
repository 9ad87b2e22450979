# Unpacks the AARs: classes to target/classes, res/ and packages to aapt, which writes R and target/app.apk.
set -e
cd target/aar
S=; P=
for a in *.aar; do
  d=${a%.aar}; mkdir -p $d; unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d ../classes -x 'META-INF/*'
  [ ! -d $d/res ] || S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
rm -rf ../r; mkdir ../r
aapt package -f -m --auto-add-overlay -M ../../src/main/AndroidManifest.xml -S ../../src/main/res $S --extra-packages ${P#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J ../r -F ../app.apk
javac -nowarn -d ../classes $(find ../r -name R.java)
