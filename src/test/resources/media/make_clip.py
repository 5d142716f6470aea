import struct,sys
def box(t,*p): d=b''.join(p); return struct.pack('>I',8+len(d))+t+d
def full(t,v,f,*p): return box(t,struct.pack('>I',(v<<24)|f),*p)
class BW:
    def __init__(s): s.b=[]
    def u(s,n,v): s.b+= [ (v>>(n-1-i))&1 for i in range(n)]
    def ue(s,v):
        v+=1; n=v.bit_length(); s.u(n-1,0); s.u(n,v)
    def se(s,v): s.ue(2*v-1 if v>0 else -2*v)
    def bytes(s):
        s.b.append(1)
        while len(s.b)%8: s.b.append(0)
        return bytes(int(''.join(map(str,s.b[i:i+8])),2) for i in range(0,len(s.b),8))
W,H,N,DT=320,240,4,500
b=BW(); b.u(8,66); b.u(8,0xC0); b.u(8,30); b.ue(0); b.ue(0); b.ue(2); b.ue(1); b.u(1,0); b.ue(W//16-1); b.ue(H//16-1); b.u(1,1); b.u(1,1); b.u(1,0); b.u(1,0)
sps=b'\x67'+b.bytes()
b=BW(); b.ue(0); b.ue(0); b.u(1,0); b.u(1,0); b.ue(0); b.ue(0); b.ue(0); b.u(1,0); b.u(2,0); b.se(0); b.se(0); b.se(0); b.u(1,1); b.u(1,0); b.u(1,0)
pps=b'\x68'+b.bytes()
assert b'\x00\x00' not in sps+pps
avcC=box(b'avcC',bytes([1,66,0xC0,30,0xFF,0xE1]),struct.pack('>H',len(sps)),sps,b'\x01',struct.pack('>H',len(pps)),pps)
avc1=box(b'avc1',b'\0'*6,struct.pack('>H',1),b'\0'*16,struct.pack('>HHII',W,H,0x480000,0x480000),b'\0'*4,struct.pack('>H',1),b'\0'*32,struct.pack('>Hh',0x18,-1),avcC)
samples=[struct.pack('>I',5)+bytes([0x65,0x88,0x84,0x00,0x10]) for _ in range(N)]
matrix=struct.pack('>9I',0x10000,0,0,0,0x10000,0,0,0,0x40000000)
dur=N*DT
ftyp=box(b'ftyp',b'isom',struct.pack('>I',512),b'isomiso2avc1mp41')
def moov(off):
    stbl=box(b'stbl',full(b'stsd',0,0,struct.pack('>I',1),avc1),full(b'stts',0,0,struct.pack('>III',1,N,DT)),
      full(b'stsc',0,0,struct.pack('>IIII',1,1,N,1)),full(b'stsz',0,0,struct.pack('>II',0,N),b''.join(struct.pack('>I',len(s)) for s in samples)),
      full(b'stco',0,0,struct.pack('>II',1,off)))
    minf=box(b'minf',full(b'vmhd',0,1,b'\0'*8),box(b'dinf',full(b'dref',0,0,struct.pack('>I',1),full(b'url ',0,1))),stbl)
    mdia=box(b'mdia',full(b'mdhd',0,0,struct.pack('>IIIIHH',0,0,1000,dur,0x55c4,0)),full(b'hdlr',0,0,struct.pack('>I',0),b'vide',b'\0'*12,b'VideoHandler\0'),minf)
    tkhd=full(b'tkhd',0,3,struct.pack('>IIIII',0,0,1,0,dur),b'\0'*8,struct.pack('>hhhH',0,0,0,0),matrix,struct.pack('>II',W<<16,H<<16))
    mvhd=full(b'mvhd',0,0,struct.pack('>IIIIIH',0,0,1000,dur,0x10000,0x100),b'\0'*10,matrix,b'\0'*24,struct.pack('>I',2))
    return box(b'moov',mvhd,box(b'trak',tkhd,mdia))
m=moov(0); off=len(ftyp)+len(m)+8
data=ftyp+moov(off)+box(b'mdat',*samples)
open(sys.argv[1],'wb').write(data); print(len(data))

# stream.mp3: about 2 s of MPEG-1 Layer III frames (32 kbit/s, 44.1 kHz, mono) with empty payloads,
# for the audio services: `python3 make_clip.py clip.mp4 stream.mp3`.
if len(sys.argv) > 2:
    frame = bytes([0xFF, 0xFB, 0x10, 0xC0]) + b'\0' * 100   # 144 * 32000 / 44100 = 104 bytes
    open(sys.argv[2], 'wb').write(frame * 77)               # 77 * 1152 / 44100 = 2.01 s
