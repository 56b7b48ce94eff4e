# recompute compiler excludes: iterate until the non-excluded set compiles
import subprocess,re,sys,os
os.chdir('/work/main')
def setex(ex):
    s=open('pom.xml').read()
    a=s.index('<excludes>',s.index('maven-compiler-plugin')); b=s.index('</excludes>',a)
    block='<excludes>\n            <!-- files that do not compile yet; each issue takes out the ones it brings in -->\n'+''.join('            <exclude>%s</exclude>\n'%e for e in sorted(ex))+'          '
    open('pom.xml','w').write(s[:a]+block+s[b:])
files=[l[len('src/main/java/'):] for l in subprocess.check_output(['find','src/main/java','-name','*.java']).decode().split()]
ex=set(sys.argv[1:]) if len(sys.argv)>1 else set()
for it in range(30):
    setex(ex)
    r=subprocess.run(['mvn','-B','-q','-o','compile','-Dmaven.compiler.maxerrs=100000'],capture_output=True,text=True)
    out=r.stdout+r.stderr
    bad=set(re.findall(r'/work/main/src/main/java/(\S+?\.java):\[',out))
    print(it,r.returncode,len(bad),flush=True)
    if r.returncode==0: break
    if not bad:
        print(out[-3000:]); break
    ex|=bad
print(sorted(set(files)-ex))
