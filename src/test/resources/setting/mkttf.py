# Makes the test fonts: python3 mkttf.py StandInSerif StandInSerif.ttf (here) and
# python3 mkttf.py StandInSans ../../../../stubs/data/r/font/StandInSans.ttf (the stand-in server's font).
# Writes a minimal TrueType font (one empty glyph) whose name table gives the family name.
import struct, sys
def ttf(family, path):
    def name_table():
        recs=[(1,family),(2,'Regular'),(4,family+' Regular'),(6,family.replace(' ','')+'-Regular')]
        data=b''; rs=b''
        for nid,s in recs:
            b=s.encode('utf-16-be'); rs+=struct.pack('>6H',3,1,0x409,nid,len(b),len(data)); data+=b
        return struct.pack('>3H',0,len(recs),6+12*len(recs))+rs+data
    cmap4=struct.pack('>7H',4,24,0,2,2,0,0)+struct.pack('>5H',0xFFFF,0,0xFFFF,1,0)
    tables={
     b'head':struct.pack('>IIIIHHqqhhhhHHhhh',0x00010000,0x00010000,0,0x5F0F3CF5,0,1000,0,0,0,0,0,0,0,8,2,0,0),
     b'hhea':struct.pack('>Ihhh H hhh hhh hhhh h H',0x00010000,800,-200,0,500,0,0,0,1,0,0,0,0,0,0,0,1),
     b'maxp':struct.pack('>IH',0x00005000,1),
     b'post':struct.pack('>IIhhIIIII',0x00030000,0,-100,50,0,0,0,0,0),
     b'loca':struct.pack('>HH',0,6),
     b'glyf':struct.pack('>hhhhhH',0,0,0,500,700,0),
     b'hmtx':struct.pack('>Hh',500,0),
     b'cmap':struct.pack('>HHHHI',0,1,3,1,12)+cmap4,
     b'name':name_table(),
    }
    tags=sorted(tables); n=len(tags)
    out=struct.pack('>IHHHH',0x00010000,n,128,3,n*16-128)
    off=12+16*n; body=b''; dirs=b''
    for t in tags:
        d=tables[t]; pad=d+b'\0'*((4-len(d)%4)%4)
        cs=sum(struct.unpack('>%dI'%(len(pad)//4),pad))&0xffffffff
        dirs+=t+struct.pack('>III',cs,off+len(body),len(d)); body+=pad
    open(path,'wb').write(out+dirs+body)
ttf(sys.argv[1], sys.argv[2])
