#!/bin/bash
# Run by Maven at generate-sources: fetches the AndroidX AARs (their POMs don't resolve under Maven),
# unpacks their classes into target/classes, and makes R and the resource table with aapt.
set -e
cd "$(dirname "$0")"
A=$PWD/target/aar C=1.7.6 L=2.8.7
mkdir -p $A target/classes target/gen
for d in androidx.activity:activity{,-ktx,-compose}:1.9.3 \
  androidx.compose.animation:animation{,-core}-android:$C androidx.compose.foundation:foundation{,-layout}-android:$C \
  androidx.compose.material:material-{icons-core,icons-extended,ripple}-android:$C androidx.compose.runtime:runtime{,-saveable}-android:$C \
  androidx.compose.ui:ui{,-geometry,-graphics,-text,-unit,-util,-test,-test-junit4}-android:$C androidx.compose.material3:material3-android:1.3.1 \
  androidx.lifecycle:lifecycle-{livedata-core,process,runtime-android,runtime-compose-android,runtime-ktx-android,viewmodel-android,viewmodel-compose-android,viewmodel-ktx,viewmodel-savedstate}:$L \
  androidx.core:core{,-ktx}:1.13.1 androidx.savedstate:savedstate{,-ktx}:1.2.1 androidx.annotation:annotation-experimental:1.4.1 \
  androidx.appcompat:appcompat-resources:1.6.1 androidx.arch.core:core-runtime:2.2.0 androidx.autofill:autofill:1.0.0 \
  androidx.customview:customview-poolingcontainer:1.0.0 androidx.emoji2:emoji2:1.3.0 androidx.exifinterface:exifinterface:1.3.7 \
  androidx.graphics:graphics-path:1.0.1 androidx.interpolator:interpolator:1.0.0 androidx.profileinstaller:profileinstaller:1.3.1 \
  androidx.startup:startup-runtime:1.1.1 androidx.tracing:tracing:1.2.0 androidx.vectordrawable:vectordrawable{,-animated}:1.1.0 \
  androidx.versionedparcelable:versionedparcelable:1.1.1 com.google.accompanist:accompanist-drawablepainter:0.32.0 \
  io.coil-kt:coil{,-base,-compose,-compose-base}:2.7.0 androidx.test:core:1.7.0 androidx.test:monitor:1.8.0 androidx.test:runner:1.7.0 \
  androidx.test:annotation:1.0.1 androidx.test.ext:junit:1.3.0 androidx.test.services:storage:1.6.0 \
  androidx.test.espresso:espresso-{core,idling-resource}:3.7.0; do
  IFS=: read g a v <<< "$d"
  deps+="<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
done
echo "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>aars</artifactId><version>1</version><dependencies>$deps</dependencies></project>" > $A/pom.xml
mvn -q -f $A/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=$A
res=() pkgs=()
for f in $A/*.aar; do
  d=${f%.aar}; rm -rf $d; unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d target/classes; done
  pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
  [ -d $d/res ] || continue
  res+=(-S $d/res)
  sed -i -e 's/<id name=/<item type="id" name=/g' -e 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|g' $d/res/values*/*.xml 2>/dev/null || true
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/app.ap_ --extra-packages $(IFS=:; echo "${pkgs[*]}")
javac -nowarn -d target/classes $(find target/gen -name R.java)
