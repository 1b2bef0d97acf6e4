#!/bin/sh
# Run by Maven (generate-sources): unpacks the AARs onto the class path, makes R and the
# resource apk with Debian's aapt, and builds the native stand-ins under stubs/native with gcc.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-classes $T/generated-sources/r $T/native

# AARs: classes.jar and libs/*.jar into target/classes, res/ dirs and R packages for aapt
RES="-S src/main/res"
PKGS="com.gensee.rtlib:com.gensee.glivesdk.glivesdk"
for aar in $T/aar/*.aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
        rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $T/aar-classes -x 'META-INF/*'
        done
    fi
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        RES="$RES -S $d/res"
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done

[ -f $T/classes/android/support/v7/app/AppCompatActivity.class ] || cp -r $T/aar-classes/. $T/classes/

# ids of the given R class (src/main/java/com/gensee/webcast/R.java) for the resources that exist
python3 tools/public_ids.py src/main/res src/main/java/com/gensee/webcast/R.java $T/public-res
RES="$RES -S $T/public-res"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A src/main/assets -I $FRAMEWORK \
    -J $T/generated-sources/r -F $T/webcast.ap_ --extra-packages "$PKGS"

# the site stand-in changes its room and VOD stores: runs and tests work on fresh copies
cp stubs/rooms.txt $T/rooms.txt
cp stubs/vods.txt $T/vods.txt

# JNI stand-ins: the engine (libandroid_routine) and the other names Routine and VideoCoreLibrary load
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
CFLAGS="-shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
for c in stubs/native/*.c; do
    [ -f "$c" ] || continue
    lib=$T/native/lib$(basename "$c" .c).so
    [ "$lib" -nt "$c" ] || gcc $CFLAGS -o "$lib" "$c" -lpthread
done
for name in stlport_shared x264 speex AVCDecoder H264Android ucbase ucnet ucpdu ucpingpdu ucwcc RtRoutine android_videocore iconv; do
    [ -f $T/native/lib$name.so ] || echo "" | gcc -shared -fPIC -x c -o $T/native/lib$name.so -
done
