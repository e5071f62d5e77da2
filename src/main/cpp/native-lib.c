/* native-lib: XFramework.get(tag). TAG_WIFI_MAC (1) and TAG_GEN_UUID (2) answer the first
 * hardware address of a network interface that is not all zeros, or null when there is none. */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <string.h>

static int read_mac(char *out, size_t len) {
    DIR *dir = opendir("/sys/class/net");
    struct dirent *e;
    int found = 0;
    if (dir == NULL) return 0;
    while (!found && (e = readdir(dir)) != NULL) {
        char path[512];
        FILE *f;
        if (e->d_name[0] == '.') continue;
        snprintf(path, sizeof(path), "/sys/class/net/%s/address", e->d_name);
        f = fopen(path, "r");
        if (f == NULL) continue;
        if (fgets(out, (int) len, f) != NULL) {
            out[strcspn(out, "\r\n")] = 0;
            found = strlen(out) > 0 && strcmp(out, "00:00:00:00:00:00") != 0;
        }
        fclose(f);
    }
    closedir(dir);
    return found;
}

JNIEXPORT jstring JNICALL
Java_com_sf_flat_support_utils_XFramework_get(JNIEnv *env, jclass clazz, jint tag) {
    char mac[64];
    if ((tag == 1 || tag == 2) && read_mac(mac, sizeof(mac))) {
        return (*env)->NewStringUTF(env, mac);
    }
    return NULL;
}
