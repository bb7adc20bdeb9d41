#!/bin/bash
# ARouter's compiler (com.alibaba:arouter-compiler:1.5.2) accepts @Route on android.app.Fragment and
# android.support.v4.app.Fragment only; under Gradle, Jetifier rewrote that name to androidx. This installs a
# copy whose processors name androidx.fragment.app.Fragment, as com.alibaba:arouter-compiler:1.5.2-androidx.
# Usage: jetify-arouter.sh [maven args, e.g. -Dmaven.repo.local=...]
set -euo pipefail
REPO=$(mvn -B -q "$@" help:evaluate -Dexpression=settings.localRepository -DforceStdout | sed "s/\x1b\[[0-9;]*m//g")
mvn -B -q "$@" dependency:get -Dartifact=com.alibaba:arouter-compiler:1.5.2
SRC=$REPO/com/alibaba/arouter-compiler/1.5.2/arouter-compiler-1.5.2
OUT=$(mktemp -d)/arouter-compiler
python3 - "$SRC.jar" "$OUT.jar" <<'PY'
import sys, zipfile
old, new = b'android.support.v4.app.Fragment', b'androidx.fragment.app.Fragment'
with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], 'w', zipfile.ZIP_DEFLATED) as out:
    for item in src.infolist():
        data = src.read(item)
        if item.filename.endswith('.class'):
            # a CONSTANT_Utf8 entry: tag 1, length (2 bytes), bytes; nothing in a class file points into it by offset
            data = data.replace(b'\x01' + len(old).to_bytes(2, 'big') + old, b'\x01' + len(new).to_bytes(2, 'big') + new)
        out.writestr(item, data)
PY
sed 's#<version>1.5.2</version>#<version>1.5.2-androidx</version>#' "$SRC.pom" > "$OUT.pom"
mvn -B -q "$@" install:install-file -Dfile="$OUT.jar" -DpomFile="$OUT.pom"
rm -rf "$(dirname "$OUT")"
