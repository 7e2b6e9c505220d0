// Run by gmavenplus in phase initialize: resolves the Android libraries of the pom properties
// android.compile / android.test Gradle-style, puts their jars on the class paths,
// runs Debian's aapt for the R classes and target/aapt/resources.ap_, and copies the Compose compiler plugin.
import org.apache.maven.artifact.handler.manager.ArtifactHandlerManager
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import java.util.zip.ZipFile

def FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
def APP_R = ['com/zalrelor/musicplayer/R.java', 'androidx/lifecycle/runtime/R.java']

def system = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories
def base = project.basedir
def target = new File(project.build.directory)

def forced = [:]
project.dependencyManagement?.dependencies?.each { forced["$it.groupId:$it.artifactId".toString()] = it.version }
def clean = { String v -> v ? v.replaceAll(/[\[\]()\s]/, '').split(',').find { it } : null }
def requested = [:].withDefault { [] as Set }
def constraints = [:].withDefault { [] as Set }
def pick = { String ga ->
    forced[ga] ?: (requested[ga] + constraints[ga]).max { new ComparableVersion(it) }
}

def roots = []            // [ga, scope]
def mavenJars = [] as Set // g:a that Maven resolved itself
def kept = []
['compile', 'test'].each { scope ->
    project.properties["android.$scope".toString()].split().each {
        def (g, a, v) = it.split(':') + [null]
        if (v) forced["$g:$a".toString()] = v
        roots << ["$g:$a".toString(), scope]
    }
}
project.artifacts.each { a ->
    def ga = "$a.groupId:$a.artifactId".toString()
    if (a.type == 'aar' || a.file?.name?.endsWith('.aar')) {
        roots << [ga, a.scope == 'test' ? 'test' : 'compile']
        requested[ga] << a.version
    } else {
        kept << a
        mavenJars << ga
    }
}
roots.sort { it[1] == 'compile' ? 0 : 1 }

def descriptors = [:]
def describe = { String ga, String v ->
    descriptors.computeIfAbsent("$ga:$v".toString()) {
        def (g, a) = ga.split(':')
        def res
        try {
            res = system.readArtifactDescriptor(repoSession,
                    new ArtifactDescriptorRequest(new DefaultArtifact(g, a, 'pom', v), repos, null))
        } catch (e) {
            return [deps: [], managed: []]
        }
        def ref = { d -> [ga: "$d.artifact.groupId:$d.artifact.artifactId".toString(), v: clean(d.artifact.version)] }
        [deps   : res.dependencies.findAll { !it.optional && it.scope in ['compile', 'runtime', ''] }.collect(ref),
         managed: g.startsWith('androidx') ? res.managedDependencies.collect(ref) : []]
    }
}

def scopes = [:]
def last = null
for (int round = 0; round < 30; round++) {
    scopes = [:]
    def queue = roots.collect { it }
    while (queue) {
        def (String ga, String scope) = queue.remove(0)
        if (ga in mavenJars || scopes[ga] == 'compile' || scopes[ga] == scope) continue
        scopes[ga] = scope
        def v = pick(ga)
        if (!v) continue
        def d = describe(ga, v)
        d.managed.each { if (it.v) constraints[it.ga] << it.v }
        d.deps.each { if (it.v) requested[it.ga] << it.v; queue << [it.ga, scope] }
    }
    def selection = scopes.collectEntries { ga, s -> [ga, "${pick(ga)} $s".toString()] }
    if (selection == last) break
    last = selection
}

// AARs unzipped, jars onto the class paths
def fetch = { String g, String a, String ext, String v ->
    system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(g, a, ext, v), repos, null)).artifact.file
}
def plugin = new File(target, 'plugins/compose-compiler.jar')
plugin.parentFile.mkdirs()
plugin.bytes = fetch('org.jetbrains.kotlin', 'kotlin-compose-compiler-plugin', 'jar', project.properties['kotlin.version']).bytes
def handler = session.container.lookup(ArtifactHandlerManager).getArtifactHandler('jar')
def added = []
def addJar = { String g, String a, String v, String scope, String classifier, File file ->
    def art = new org.apache.maven.artifact.DefaultArtifact(g, a, v, scope, 'jar', classifier, handler)
    art.file = file
    art.resolved = true
    added << art
}
def libraries = []        // [package, res dir or null]
def aarDir = new File(target, 'aars')
scopes.sort().each { String ga, String scope ->
    def (g, a) = ga.split(':')
    def v = pick(ga)
    if (!v) return
    def packaging = 'jar'
    try {
        def m = fetch(g, a, 'pom', v).text =~ /<packaging>\s*(\w+)\s*<\/packaging>/
        if (m.find()) packaging = m.group(1)
    } catch (ignored) { }
    if (packaging == 'pom') return
    File file
    try {
        file = fetch(g, a, packaging == 'aar' ? 'aar' : 'jar', v)
    } catch (e) {
        return
    }
    if (!file.name.endsWith('.aar')) { addJar(g, a, v, scope, null, file); return }
    def dir = new File(aarDir, "$g-$a-$v")
    if (!new File(dir, '.done').exists()) {
        dir.deleteDir()
        new ZipFile(file).withCloseable { zip ->
            zip.entries().findAll { e ->
                !e.directory && (e.name in ['classes.jar', 'AndroidManifest.xml'] ||
                        e.name.startsWith('libs/') || e.name.startsWith('res/'))
            }.each { e ->
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.withOutputStream { it << zip.getInputStream(e) }
            }
        }
        new File(dir, '.done').text = ''
    }
    if (new File(dir, 'classes.jar').exists()) addJar(g, a, v, scope, null, new File(dir, 'classes.jar'))
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()?.each {
        addJar(g, a, v, scope, it.name - '.jar', it)
    }
    def manifest = new File(dir, 'AndroidManifest.xml')
    def pkg = manifest.exists() ? (manifest.text =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null } : null
    def res = new File(dir, 'res')
    if (pkg) libraries << [pkg, res.directory && res.list() ? res : null]
}
project.setResolvedArtifacts(new LinkedHashSet(kept + added))

// resources with aapt
def run = { List cmd, File out ->
    def p = new ProcessBuilder(cmd*.toString()).redirectErrorStream(true).redirectOutput(out).start()
    if (p.waitFor() != 0) throw new IllegalStateException("${cmd.take(2).join(' ')} failed:\n" + out.text.take(8000))
}
def aaptDir = new File(target, 'aapt')
aaptDir.mkdirs()

// framework resource names the Debian framework-res.apk (API 29) knows, e.g. 'attr/lStar' is not one
def dump = new File(aaptDir, 'framework.txt')
if (!dump.exists()) run(['aapt', 'dump', 'resources', FRAMEWORK], dump)
def known = [] as Set
dump.eachLine { line ->
    def m = line =~ /^\s*spec resource 0x\w+ android:(\w+\/[\w.]+):/
    if (m.find()) known << m.group(1)
}
def fixXml = { String s ->
    s = s.replaceAll(/<id(\s+name=)/, '<item type="id"$1').replace('</id>', '</item>')
    s = s.replaceAll(/(?s)<item\s+name="android:(\w+)"[^>]*?(\/>|>.*?<\/item>)/) { all, n, rest -> known.contains("attr/$n".toString()) ? all : '' }
    s = s.replaceAll(/<attr\s+name="android:(\w+)"\s*\/>/) { all, n -> known.contains("attr/$n".toString()) ? all : '' }
    s.replaceAll(/\s+android:(\w+)\s*=\s*"[^"]*"/) { all, n -> known.contains("attr/$n".toString()) ? all : '' }
}
def copyRes = { File from, File to, Closure<String> filter ->
    from.eachFileRecurse { f ->
        if (f.directory) return
        def out = new File(to, from.toPath().relativize(f.toPath()).toString())
        out.parentFile.mkdirs()
        if (filter && f.name.endsWith('.xml')) out.setText(filter(f.getText('UTF-8')), 'UTF-8')
        else out.bytes = f.bytes
    }
}

// the app's res plus values/public.xml pinning the ids of the checked-in R classes
def appRes = new File(aaptDir, 'res')
appRes.deleteDir()
copyRes(new File(base, 'src/main/res'), appRes, null)
def pub = new StringBuilder('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
APP_R.each { path ->
    def type = null
    new File(base, "src/main/java/$path").eachLine { line ->
        def c = line =~ /class\s+(\w+)\s*\{/
        if (c.find() && c.group(1) != 'R') type = c.group(1)
        def f = line =~ /int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;/
        if (f.find()) {
            def id = f.group(2).startsWith('0x') ? Long.parseLong(f.group(2).substring(2), 16) : Long.parseLong(f.group(2))
            def name = type == 'style' ? f.group(1).replace('_', '.') : f.group(1)
            pub << "  <public type=\"$type\" name=\"$name\" id=\"0x${Long.toHexString(id)}\"/>\n"
        }
    }
}
new File(appRes, 'values').mkdirs()
new File(appRes, 'values/public.xml').text = pub.append('</resources>\n').toString()

def manifestText = new File(base, 'src/main/AndroidManifest.xml').text
def manifest = new File(aaptDir, 'AndroidManifest.xml')
manifest.text = fixXml(manifestText)
def targetSdk = (manifestText =~ /targetSdkVersion\s*=\s*"(\d+)"/).with { it.find() ? it.group(1) : '34' }

def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '--min-sdk-version', '26', '--target-sdk-version', targetSdk,
           '-M', manifest, '-I', FRAMEWORK, '-S', appRes]
def libRes = new File(aaptDir, 'libres')
libRes.deleteDir()
libraries.findAll { it[1] }.eachWithIndex { lib, i ->
    def to = new File(libRes, "$i-${lib[0]}")
    copyRes(lib[1], to, fixXml)
    cmd += ['-S', to]
}
def gen = new File(target, 'generated-sources/r')
gen.deleteDir()
gen.mkdirs()
def appPackage = (manifestText =~ /package\s*=\s*"([^"]+)"/).with { it.find(); it.group(1) }
def extra = (libraries*.getAt(0) as LinkedHashSet) - appPackage
cmd += ['-J', gen, '-F', new File(aaptDir, 'resources.ap_'), '--extra-packages', extra.join(':')]
run(cmd, new File(aaptDir, 'aapt.log'))
APP_R.each { new File(gen, it).delete() }
project.addCompileSourceRoot(gen.path)

def stubs = new File(base, 'stubs')
if (stubs.directory) project.addTestCompileSourceRoot(stubs.path)
