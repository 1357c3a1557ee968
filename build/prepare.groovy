// generate-sources step (pom.xml, gmavenplus): Maven puts no AAR on a class path, so every resolved AAR is
// unpacked here: its classes.jar and libs/*.jar into target/classes, its res/ staged for aapt. Then Debian's
// aapt (10) builds co.evmetec.sdk.R, every library's R and target/resources.ap_ from src/main/res and the
// staged folders. aapt 10 reads older resource XML than the AARs ship: the staged copies are rewritten
// (never src/) as the rewrites below say.
import java.util.zip.ZipFile

File basedir = project.basedir
File target = new File(project.build.directory)
File classes = new File(project.build.outputDirectory)
File aars = new File(target, 'aars')
File staged = new File(target, 'staged-res')
File rDir = new File(target, 'generated-sources/r')
classes.mkdirs(); aars.mkdirs(); rDir.mkdirs()

def unzip = { File zip, File into, Closure<Boolean> accept ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            if (e.directory || !accept(e.name)) return
            File out = new File(into, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { o -> o << z.getInputStream(e) }
        }
    }
}

List<String> packages = []
List<File> libRes = []
List<String> registrars = []
project.artifacts.findAll { it.type == 'aar' }.sort { it.artifactId }.each { a ->
    File dir = new File(aars, a.artifactId)
    File done = new File(dir, '.unpacked')
    if (!done.exists()) {
        dir.deleteDir()
        unzip(a.file, dir) { true }
        List<File> jars = [new File(dir, 'classes.jar')]
        new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { jars << it }
        jars.findAll { it.exists() }.each { unzip(it, classes) { n -> !n.startsWith('META-INF/') || n.startsWith('META-INF/services/') || n.endsWith('.kotlin_module') } }
        done.text = a.file.path
    }
    def manifest = new groovy.xml.XmlSlurper().parse(new File(dir, 'AndroidManifest.xml'))
    String pkg = manifest.@package.text()
    manifest.'**'.findAll { it.name() == 'meta-data' && it.'@android:value'.text() == 'com.google.firebase.components.ComponentRegistrar' }
            .each { registrars << it.'@android:name'.text() }
    File res = new File(dir, 'res')
    if (res.isDirectory() && res.listFiles().length > 0 && pkg) {
        packages << pkg
        libRes << res
    }
}

// Copies a res folder, rewriting it for aapt 10.
Map<String, String> macros = [:]
libRes.each { res ->
    res.eachFileRecurse { f ->
        if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
            (f.text =~ /<macro name="([^"]+)">([^<]*)<\/macro>/).each { m -> macros[m[1]] = m[2] }
        }
    }
}
def stage = { File res, File into, boolean library ->
    into.deleteDir()
    res.eachDir { d ->
        String type = d.name
        if (library && (type =~ /-v(\d+)/).find() && ((type =~ /-v(\d+)/)[0][1] as int) >= 30) return
        String outType = type.startsWith('navigation') ? type.replaceFirst('navigation', 'xml') : type
        d.eachFile { f ->
            File out = new File(into, outType + '/' + f.name)
            out.parentFile.mkdirs()
            if (!f.name.endsWith('.xml')) { out.bytes = f.bytes; return }
            String t = f.getText('UTF-8')
            t = t.replace('"@navigation/', '"@xml/')
            macros.each { k, v -> t = t.replace('@macro/' + k + '<', v + '<').replace('"@macro/' + k + '"', '"' + v + '"') }
            if (type.startsWith('values')) {
                t = t.replaceAll(/<macro name="[^"]+">[^<]*<\/macro>/, '')
                t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                t = t.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
                t = t.replaceAll(/<dimen\s+name="([^"]+)">([-0-9.]+%)<\/dimen>/, '<item type="dimen" format="fraction" name="$1">$2</item>')
                t = t.replaceAll(/(<declare-styleable[^>]*>)([\s\S]*?)(<\/declare-styleable>)/) { all, open, body, close ->
                    body = body.replaceAll(/(<attr\s+name="android:[^"]+")\s+format="[^"]*"/, '$1')
                    body = body.replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
                    body = body.replaceAll(/<attr\s+name="android:lStar"\s*\/>/, '')
                    open + body + close
                }
            } else {
                t = t.replaceAll(/"@id\/([^"]+)"/, '"@+id/$1"')
            }
            out.setText(t, 'UTF-8')
        }
    }
}

List<String> sArgs = []
File appRes = new File(basedir, 'src/main/res')
if (appRes.isDirectory()) {
    File s = new File(staged, '_app'); stage(appRes, s, false); sArgs += ['-S', s.path]
}
libRes.eachWithIndex { res, i ->
    File s = new File(staged, res.parentFile.name); stage(res, s, true); sArgs += ['-S', s.path]
}

// aapt merges no manifests: the Firebase component registrars that the AARs' manifests declare go into a
// copy of the app's manifest (target/AndroidManifest.xml), which aapt and Robolectric read.
File mergedManifest = new File(target, 'AndroidManifest.xml')
String registrarService = '        <service android:name="com.google.firebase.components.ComponentDiscoveryService" android:exported="false">\n' +
    registrars.unique().collect { '            <meta-data android:name="' + it + '" android:value="com.google.firebase.components.ComponentRegistrar" />\n' }.join('') +
    '        </service>\n    </application>'
mergedManifest.setText(new File(basedir, 'src/main/AndroidManifest.xml').getText('UTF-8').replace('    </application>', registrarService), 'UTF-8')

List<String> cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
    '-I', project.properties['framework.res'],
    '-M', mergedManifest.path,
    '-J', rDir.path, '-F', new File(target, 'resources.ap_').path]
File assets = new File(basedir, 'src/main/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]
if (packages) cmd += ['--extra-packages', packages.unique().join(':')]
cmd += sArgs
Process p = cmd.execute()
def err = new StringBuffer(), outText = new StringBuffer()
p.consumeProcessOutput(outText, err)
int rc = p.waitFor()
if (rc != 0) throw new RuntimeException('aapt failed (' + rc + '):\n' + err + outText)

// core's compiled code reads ColorStateListItem_android_lStar, an attribute that the API-29 framework lacks
rDir.eachFileRecurse { f ->
    if (f.name == 'R.java') {
        String t = f.text
        def m = t =~ /public static final int ColorStateListItem_lStar\s*=\s*(\d+);/
        if (m.find() && !t.contains('ColorStateListItem_android_lStar')) {
            f.text = t.replace(m.group(0), m.group(0) + '\n        public static final int ColorStateListItem_android_lStar = ' + m.group(1) + ';')
        }
    }
}
