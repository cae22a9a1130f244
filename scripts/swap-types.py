#!/usr/bin/env python3
"""Debian's aapt (aapt 1) insists that attr is the package's first type (id 0x01), while the
first commit's R classes, made by a newer tool, give attr the type id 0x04 and anim 0x01. The
resources are linked with attr pinned at 0x01 and anim at 0x04 (scripts/pin-ids.py); this swaps
the two type ids in the linked apk and in the generated R classes, so that every id is the one
the R classes give. Usage: swap-types.py <apk> <generated R dir>"""
import os, re, struct, sys, zipfile

A, B = 0x01, 0x04

def swap_words(data):
    out = bytearray(data)
    for i in range(0, len(out) - 3, 4):
        w = struct.unpack_from('<I', out, i)[0]
        t = (w >> 16) & 0xff
        if w >> 24 == 0x7f and t in (A, B):
            struct.pack_into('<I', out, i, (w & 0xff00ffff) | ((B if t == A else A) << 16))
    return out

def fix_table(data):
    out = swap_words(data)
    pos = struct.unpack_from('<H', out, 2)[0]  # table header size
    while pos < len(out):
        ctype, hsize, size = struct.unpack_from('<HHI', out, pos)
        if ctype == 0x0200:  # package
            type_strings = struct.unpack_from('<I', out, pos + 268)[0]
            sp = pos + type_strings  # the type string pool: swap the names of types A and B
            shs = struct.unpack_from('<H', out, sp + 2)[0]
            oa, ob = sp + shs + 4 * (A - 1), sp + shs + 4 * (B - 1)
            va, vb = out[oa:oa + 4], out[ob:ob + 4]
            out[oa:oa + 4], out[ob:ob + 4] = vb, va
            p = pos + hsize
            while p < pos + size:
                ct, hs, sz = struct.unpack_from('<HHI', out, p)
                if ct in (0x0201, 0x0202) and out[p + 8] in (A, B):
                    out[p + 8] = B if out[p + 8] == A else A
                p += sz
        pos += size
    return out

apk, rdir = sys.argv[1], sys.argv[2]
tmp = apk + '.tmp'
with zipfile.ZipFile(apk) as zin, zipfile.ZipFile(tmp, 'w') as zout:
    for info in zin.infolist():
        data = zin.read(info)
        if info.filename == 'resources.arsc':
            data = fix_table(data)
        elif info.filename.endswith('.xml'):
            data = swap_words(data)
        zout.writestr(info, bytes(data))
os.replace(tmp, apk)
swap = {'0x7f%02x' % A: '0x7f%02x' % B, '0x7f%02x' % B: '0x7f%02x' % A}
for root, _, files in os.walk(rdir):
    for f in files:
        path = os.path.join(root, f)
        src = open(path).read()
        open(path, 'w').write(re.sub(r'0x7f0[14]', lambda m: swap[m.group(0)], src))
