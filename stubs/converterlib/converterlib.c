/*
 * Stand-in for the converter maker's native library "converterlib", which cannot be had here.
 * It gives FileConverter the four native calls the program makes and works out every answer from
 * the files it is given: it checks that a source is a QuickTime movie (a chain of top-level atoms
 * that covers the file and holds a moov atom) and writes the movie's bytes into the output parts.
 * It does not wrap them in real MXF: that format belongs to the device's maker.
 * Parts are 3,500,000,000 bytes, or CONVERTERLIB_PART_SIZE bytes when that is set.
 * The codes are FileConverter's constants.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/stat.h>

#define ERR_FULLDISK (-34)
#define ERR_QT_ACC (-4)
#define ERR_QT_PARSE (-5)
#define ERR_MXF (-7)
#define MORE_FILES_TO_COME 1

/* The movie that fileconvertToMxf left open for genNextMxf, and its bytes still to write. */
static int movie = -1;
static off_t left;

static int open_path(JNIEnv *env, jstring path, int flags)
{
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(name, flags, 0644);
    (*env)->ReleaseStringUTFChars(env, path, name);
    return fd;
}

static int write_error(int err)
{
    return err == ENOSPC ? ERR_FULLDISK : ERR_MXF;
}

/* Copies n bytes from in to the start of out, first reserving them when reserve is set. */
static int copy(int in, int out, off_t n, int reserve)
{
    static char buf[1 << 16];
    int err;

    if (reserve && n > 0 && (err = posix_fallocate(out, 0, n)) != 0)
        return write_error(err);
    for (off_t done = 0; done < n; ) {
        ssize_t r = read(in, buf, n - done < (off_t) sizeof buf ? (size_t) (n - done) : sizeof buf);
        if (r <= 0)
            return ERR_MXF;
        for (ssize_t w, put = 0; put < r; put += w)
            if ((w = write(out, buf + put, r - put)) < 0)
                return write_error(errno);
        done += r;
    }
    return ftruncate(out, n) == 0 ? 0 : ERR_MXF;
}

static int is_movie(int fd, off_t size)
{
    unsigned char h[16];
    int moov = 0;

    for (off_t at = 0; at < size; ) {
        uint64_t len;
        if (pread(fd, h, 8, at) != 8)
            return 0;
        len = (uint64_t) h[0] << 24 | h[1] << 16 | h[2] << 8 | h[3];
        if (len == 1) {
            if (pread(fd, h + 8, 8, at + 8) != 8)
                return 0;
            len = 0;
            for (int i = 8; i < 16; i++)
                len = len << 8 | h[i];
            if (len < 16)
                return 0;
        } else if (len == 0)
            len = size - at;
        else if (len < 8)
            return 0;
        if (len > (uint64_t) (size - at))
            return 0;
        moov |= memcmp(h + 4, "moov", 4) == 0;
        at += len;
    }
    return moov;
}

/* Writes the next part of the open movie to path; the movie is closed after its last part. */
static int next_part(JNIEnv *env, jstring path, int no_frag)
{
    const char *setting = getenv("CONVERTERLIB_PART_SIZE");
    off_t part = setting && atoll(setting) > 0 ? atoll(setting) : 3500000000LL;
    int out, ret = ERR_MXF;

    if (movie < 0)
        return ERR_MXF;
    if (part > left)
        part = left;
    if ((out = open_path(env, path, O_WRONLY | O_CREAT)) >= 0) {
        ret = copy(movie, out, part, no_frag);
        close(out);
    }
    left -= part;
    if (ret == 0 && left > 0)
        return MORE_FILES_TO_COME;
    close(movie);
    movie = -1;
    return ret;
}

JNIEXPORT jint JNICALL Java_FileConverter_fileconvertToMxf(JNIEnv *env, jobject self, jstring from,
                                                          jstring to, jint no_frag)
{
    struct stat st;

    if (movie >= 0)
        close(movie);
    if ((movie = open_path(env, from, O_RDONLY)) < 0)
        return ERR_QT_ACC;
    if (fstat(movie, &st) != 0 || !is_movie(movie, st.st_size)) {
        close(movie);
        movie = -1;
        return ERR_QT_PARSE;
    }
    left = st.st_size;
    return next_part(env, to, no_frag);
}

JNIEXPORT jint JNICALL Java_FileConverter_genNextMxf(JNIEnv *env, jobject self, jstring seed_path,
                                                    jint skip_play_mode, jint my_no_frag)
{
    return next_part(env, seed_path, my_no_frag);
}

JNIEXPORT jint JNICALL Java_FileConverter_filecopyNonFrag(JNIEnv *env, jobject self, jstring from,
                                                         jstring to)
{
    struct stat st;
    int in = open_path(env, from, O_RDONLY), out, ret = ERR_MXF;

    if (in < 0)
        return ERR_MXF;
    if (fstat(in, &st) == 0 && (out = open_path(env, to, O_WRONLY | O_CREAT)) >= 0) {
        ret = copy(in, out, st.st_size, 1);
        close(out);
    }
    close(in);
    return ret;
}

JNIEXPORT jint JNICALL Java_FileConverter_fileconvertToQt(JNIEnv *env, jobject self, jstring from,
                                                         jstring to)
{
    return Java_FileConverter_filecopyNonFrag(env, self, from, to);
}
