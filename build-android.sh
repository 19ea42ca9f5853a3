#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in the generate-sources phase:
#  1. unpacks each library AAR (copied to target/aar by maven-dependency-plugin); its classes go
#     into target/classes, the test-only androidx.test:monitor into target/aar/test/monitor;
#  2. copies the OpenCV cascades from Debian's opencv-data into res/raw (build output only);
#  3. runs Debian's aapt over the app's and the libraries' resources: R.java for the app package
#     and every library package, and the resource package that Robolectric reads;
#  4. builds the app's native library libnative-lib.so against Debian's OpenCV and links
#     libopencv_java3.so (the name the code loads) to Debian's OpenCV Java library.
#  5. fetches the tests' face picture (see the end).
set -euo pipefail
cd "$(dirname "$0")"
target=target
aar=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p $target/classes
packages=()
resources=()
for file in $aar/*.aar; do
    name=$(basename "$file" .aar)
    dir=$aar/$name
    if [[ $name == monitor-* ]]; then
        dir=$aar/test/monitor
    fi
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$file" -d "$dir"
        if [[ $name != monitor-* ]]; then
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -f "$jar" ] && unzip -q -o "$jar" -d $target/classes -x 'META-INF/*'
            done
        fi
    fi
    [[ $name == monitor-* ]] && continue
    if [ -d "$dir/res" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        resources+=(-S "$dir/res")
    fi
done

raw=$target/generated-res/raw
mkdir -p $raw
cp /usr/share/opencv4/haarcascades/haarcascade_eye.xml $raw/
cp /usr/share/opencv4/haarcascades/haarcascade_frontalface_alt.xml $raw/

mkdir -p $target/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I $framework \
    -S src/main/res -S $target/generated-res "${resources[@]}" \
    -J $target/generated-sources/r --extra-packages "$extra" \
    -F $target/resources.ap_

config=$target/test-classes/com/android/tools
mkdir -p $config
cat > $config/test_config.properties <<EOF
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.bvgsoftwaregroup.eyetracker
EOF

native=$target/native
mkdir -p $native
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
g++ -O2 -shared -fPIC -o $native/libnative-lib.so src/main/cpp/native-lib.cpp \
    -I"$java_home/include" -I"$java_home/include/linux" $(pkg-config --cflags --libs opencv4)
ln -sf /usr/lib/jni/libopencv_java4*.so $native/libopencv_java3.so

# A frontal face for the tests, never committed: astronaut.png from Debian's python3-skimage.
if [ ! -f $target/skimage/usr/lib/python3/dist-packages/skimage/data/astronaut.png ]; then
    (cd $target && apt-get download python3-skimage && dpkg -x python3-skimage_*.deb skimage \
        && rm python3-skimage_*.deb)
fi
