/*
 * Stand-in for the OpenVPN executable that the app runs as libovpnexec.so from its native
 * library dir (the openvpn binary is not served by any registry). build/prepare.sh builds it as
 * target/native/libovpnexec.so.
 *
 * Like openvpn started with "--config stdin", it reads the config the app writes, connects to the
 * app's management socket (the "management <path> unix" line) as a management client and speaks
 * the management protocol there: it waits at the hold when "management-hold" is set, answers each
 * command with SUCCESS or ERROR, asks for the password when "auth-user-pass" is set, reports its
 * states (>STATE), the byte counts every "bytecount" seconds (>BYTECOUNT) and log lines (>LOG),
 * and has the app set up the tun interface through NEED-OK IFCONFIG, ROUTE, DNSSERVER and
 * OPENTUN. "signal SIGINT" (or SIGTERM) ends it, "signal SIGUSR1" (or SIGHUP) restarts the
 * connection.
 *
 * No tunnel is built and no encryption is done. The link to the server is real: it connects to
 * the first "remote" of the config (TCP for proto tcp/tcp-client, else UDP), sends openvpn's
 * keepalive ping every "ping" seconds (1 when not set) and counts the bytes it sends and receives
 * there; those are the byte counts it reports. The server counts as answering when it sends back
 * what it got (an echo). A server that cannot be reached, does not answer within 5 seconds or
 * drops the link makes it restart the connection after "connect-retry" seconds (5 when not set),
 * as openvpn does. The tun
 * settings are the ones a server pushes: 10.8.0.2/24 with MTU 1500, all traffic routed, DNS
 * 10.8.0.1. A management socket path too long for a socket address is reached from its
 * directory.
 */
#define _GNU_SOURCE
#include <errno.h>
#include <netdb.h>
#include <poll.h>
#include <signal.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/un.h>
#include <time.h>
#include <unistd.h>

#define IFCONFIG "10.8.0.2 255.255.255.0 1500 subnet"
#define LOCAL_IP "10.8.0.2"
#define ROUTE "0.0.0.0 0.0.0.0"
#define DNS "10.8.0.1"
/* How long the server may take to answer the first ping, in seconds. */
#define HANDSHAKE_TIMEOUT 5

/* openvpn's keepalive ping */
static const unsigned char PING[16] = {0x2a, 0x18, 0x7b, 0xf3, 0x64, 0x1e, 0xb4, 0xcb,
                                       0x07, 0xed, 0x2d, 0x0a, 0x98, 0x1f, 0xc7, 0x48};

enum { GO_ON = 0, RESTART = 1, EXIT = 2, TIMEOUT = 3 };

/* the config */
static char mgmt_path[4096];
static int hold, auth;
static char remote_host[256] = "";
static char remote_port[16] = "1194";
static int tcp;
static int ping_interval = 1, connect_retry = 5;

/* the session */
static int mgmt = -1, link_fd = -1, tun_fd = -1;
static char inbuf[8192];
static size_t inlen;
static int bytecount_interval, log_on;
static char username[512], password[512];
static int released, have_password, needok_answered, answered, connected;
static char needok_status[64];
static unsigned long long bytes_in, bytes_out;

static long now_ms(void) {
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    return now.tv_sec * 1000L + now.tv_nsec / 1000000L;
}

static void out(const char *fmt, ...) {
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    if (n > (int) sizeof line - 1) n = sizeof line - 1;
    if (mgmt >= 0 && write(mgmt, line, n) < 0) {
        close(mgmt);
        mgmt = -1;
    }
}

static void state(const char *name, const char *desc, const char *local, const char *remote, const char *port) {
    out(">STATE:%ld,%s,%s,%s,%s,%s,,\n", (long) time(NULL), name, desc, local, remote, port);
}

static void logline(const char *flags, const char *fmt, ...) {
    char msg[512];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    printf("%s\n", msg);
    fflush(stdout);
    if (log_on) out(">LOG:%ld,%s,%s\n", (long) time(NULL), flags, msg);
}

/* The next word of s (a 'quoted' or "quoted" one without its quotes and escapes) into word. */
static char *next_word(char *s, char *word, size_t size) {
    size_t n = 0;
    while (*s == ' ' || *s == '\t') s++;
    char quote = (*s == '"' || *s == '\'') ? *s++ : 0;
    while (*s && (quote ? *s != quote : (*s != ' ' && *s != '\t'))) {
        if (*s == '\\' && quote == '"' && s[1]) s++;
        if (n + 1 < size) word[n++] = *s;
        s++;
    }
    if (quote && *s) s++;
    word[n] = 0;
    return s;
}

static void parse_config(FILE *in) {
    char line[4096], key[256], arg[1024];
    int in_block = 0;
    while (fgets(line, sizeof line, in)) {
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] == '<') { /* inline files: <ca>...</ca> */
            in_block = line[1] != '/';
            continue;
        }
        if (in_block || line[0] == '#' || line[0] == ';') continue;
        char *rest = next_word(line, key, sizeof key);
        if (!strcmp(key, "management")) {
            next_word(rest, mgmt_path, sizeof mgmt_path);
        } else if (!strcmp(key, "management-hold")) {
            hold = 1;
        } else if (!strcmp(key, "auth-user-pass")) {
            auth = 1;
        } else if (!strcmp(key, "remote") && !remote_host[0]) {
            rest = next_word(rest, remote_host, sizeof remote_host);
            rest = next_word(rest, arg, sizeof arg);
            if (arg[0]) snprintf(remote_port, sizeof remote_port, "%s", arg);
            next_word(rest, arg, sizeof arg);
            if (arg[0]) tcp = !strncmp(arg, "tcp", 3);
        } else if (!strcmp(key, "proto")) {
            next_word(rest, arg, sizeof arg);
            tcp = !strncmp(arg, "tcp", 3);
        } else if (!strcmp(key, "port")) {
            next_word(rest, remote_port, sizeof remote_port);
        } else if (!strcmp(key, "ping")) {
            next_word(rest, arg, sizeof arg);
            if (atoi(arg) > 0) ping_interval = atoi(arg);
        } else if (!strcmp(key, "connect-retry")) {
            next_word(rest, arg, sizeof arg);
            if (atoi(arg) > 0) connect_retry = atoi(arg);
        }
    }
}

/* Reads from the management socket, keeping a descriptor sent along (the tun). */
static int read_mgmt(void) {
    char control[CMSG_SPACE(sizeof(int))];
    struct iovec iov = {inbuf + inlen, sizeof inbuf - inlen - 1};
    struct msghdr msg = {0};
    msg.msg_iov = &iov;
    msg.msg_iovlen = 1;
    msg.msg_control = control;
    msg.msg_controllen = sizeof control;
    ssize_t n = recvmsg(mgmt, &msg, 0);
    if (n <= 0) return -1;
    for (struct cmsghdr *c = CMSG_FIRSTHDR(&msg); c; c = CMSG_NXTHDR(&msg, c)) {
        if (c->cmsg_level == SOL_SOCKET && c->cmsg_type == SCM_RIGHTS) {
            if (tun_fd >= 0) close(tun_fd);
            memcpy(&tun_fd, CMSG_DATA(c), sizeof(int));
        }
    }
    inlen += n;
    return 0;
}

/* Answers one command from the app; RESTART or EXIT for a signal. */
static int command(char *line) {
    char word[256], what[64], value[512];
    char *rest = next_word(line, word, sizeof word);
    if (!strcmp(word, "hold")) {
        released = 1;
        out("SUCCESS: hold release succeeded\n");
    } else if (!strcmp(word, "bytecount")) {
        next_word(rest, value, sizeof value);
        bytecount_interval = atoi(value);
        out("SUCCESS: bytecount interval changed\n");
    } else if (!strcmp(word, "state")) {
        next_word(rest, value, sizeof value);
        out("SUCCESS: real-time state notification set to %s\n", !strcmp(value, "off") ? "OFF" : "ON");
    } else if (!strcmp(word, "log")) {
        next_word(rest, value, sizeof value);
        log_on = strcmp(value, "off") != 0;
        out("SUCCESS: real-time log notification set to %s\n", log_on ? "ON" : "OFF");
    } else if (!strcmp(word, "username") || !strcmp(word, "password")) {
        rest = next_word(rest, what, sizeof what);
        next_word(rest, value, sizeof value);
        if (word[0] == 'u') {
            snprintf(username, sizeof username, "%s", value);
        } else {
            snprintf(password, sizeof password, "%s", value);
            have_password = 1;
        }
        out("SUCCESS: '%s' %s entered, but not yet verified\n", what, word);
    } else if (!strcmp(word, "needok")) {
        rest = next_word(rest, what, sizeof what);
        next_word(rest, needok_status, sizeof needok_status);
        needok_answered = 1;
        out("SUCCESS: needok command succeeded\n");
    } else if (!strcmp(word, "proxy")) {
        out("SUCCESS: proxy command succeeded\n");
    } else if (!strcmp(word, "signal")) {
        next_word(rest, value, sizeof value);
        out("SUCCESS: signal %s thrown\n", value);
        if (!strcmp(value, "SIGINT") || !strcmp(value, "SIGTERM")) return EXIT;
        if (!strcmp(value, "SIGUSR1") || !strcmp(value, "SIGHUP")) return RESTART;
    } else {
        out("ERROR: unknown command, enter 'help' for more options\n");
    }
    return GO_ON;
}

static int send_ping(void) {
    if (tcp && send(link_fd, "\0\020", 2, MSG_NOSIGNAL) < 0) return -1;
    if (send(link_fd, PING, sizeof PING, MSG_NOSIGNAL) < 0) return -1;
    bytes_out += sizeof PING + (tcp ? 2 : 0);
    return 0;
}

/*
 * Answers the app until *flag is set (or, with no flag, until the session ends), at most
 * timeout_ms (-1: no limit). While connected it pings the server and reports the byte counts.
 * Returns GO_ON, RESTART or EXIT for a signal, EXIT when the app closed the socket, RESTART when
 * the link is lost, TIMEOUT when the time is over.
 */
static int serve(const int *flag, long timeout_ms) {
    long start = now_ms();
    long next_ping = start + ping_interval * 1000L;
    long next_count = start;
    int counting = -1;
    for (;;) {
        char *nl;
        while ((nl = memchr(inbuf, '\n', inlen)) != NULL) {
            *nl = 0;
            if (nl > inbuf && nl[-1] == '\r') nl[-1] = 0;
            int r = command(inbuf);
            size_t used = nl + 1 - inbuf;
            memmove(inbuf, nl + 1, inlen - used);
            inlen -= used;
            if (r != GO_ON) return r;
        }
        if (mgmt < 0) return EXIT;
        if (flag && *flag) return GO_ON;
        long t = now_ms();
        if (timeout_ms >= 0 && t - start >= timeout_ms) return TIMEOUT;
        long wait = 1000;
        if (connected) {
            if (counting != bytecount_interval) {
                counting = bytecount_interval;
                next_count = t + counting * 1000L;
            }
            if (t >= next_ping) {
                if (send_ping() < 0) {
                    logline("N", "Connection reset, restarting [%d]", errno);
                    return RESTART;
                }
                next_ping = t + ping_interval * 1000L;
            }
            if (counting > 0 && t >= next_count) {
                out(">BYTECOUNT:%llu,%llu\n", bytes_in, bytes_out);
                next_count = t + counting * 1000L;
            }
            wait = next_ping - t;
            if (counting > 0 && next_count - t < wait) wait = next_count - t;
        }
        if (timeout_ms >= 0 && start + timeout_ms - t < wait) wait = start + timeout_ms - t;
        if (wait < 0) wait = 0;
        struct pollfd fds[2] = {{mgmt, POLLIN, 0}, {link_fd, POLLIN, 0}};
        if (poll(fds, link_fd >= 0 ? 2 : 1, (int) wait) < 0 && errno != EINTR) return EXIT;
        if (fds[0].revents && read_mgmt() < 0) {
            close(mgmt);
            mgmt = -1;
            return EXIT;
        }
        if (link_fd >= 0 && fds[1].revents) {
            char buf[2048];
            ssize_t n = recv(link_fd, buf, sizeof buf, 0);
            if (n <= 0) {
                logline("N", "Connection reset, restarting [%d]", n < 0 ? errno : 0);
                return RESTART;
            }
            bytes_in += n;
            answered = 1;
        }
    }
}

/* Asks the app to confirm a tun setting; its answer is then in needok_status. */
static int need_ok(const char *what, const char *msg) {
    needok_answered = 0;
    out(">NEED-OK:Need '%s' confirmation MSG:%s\n", what, msg);
    return serve(&needok_answered, -1);
}

static int open_link(void) {
    struct addrinfo hints = {0}, *res;
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = tcp ? SOCK_STREAM : SOCK_DGRAM;
    if (getaddrinfo(remote_host, remote_port, &hints, &res) != 0) {
        logline("N", "RESOLVE: Cannot resolve host address: %s:%s", remote_host, remote_port);
        return -1;
    }
    int fd = socket(res->ai_family, res->ai_socktype, 0);
    if (fd >= 0 && connect(fd, res->ai_addr, res->ai_addrlen) < 0) {
        logline("N", "%s: connect to %s:%s failed: %s", tcp ? "TCP" : "UDP", remote_host, remote_port, strerror(errno));
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

/* One connection, from connecting to the server until it is lost, restarted or ended. */
static int session(void) {
    int r;
    state("CONNECTING", "", "", "", "");
    if (tcp) state("TCP_CONNECT", "", "", "", "");
    logline("I", "Attempting to establish %s connection with %s:%s", tcp ? "TCP" : "UDP", remote_host, remote_port);
    if ((link_fd = open_link()) < 0) return RESTART;
    state("WAIT", "", "", "", "");
    /* The handshake: the server answers the first ping. */
    answered = 0;
    if (send_ping() < 0) return RESTART;
    if ((r = serve(&answered, HANDSHAKE_TIMEOUT * 1000L)) == TIMEOUT) {
        logline("N", "TLS Error: TLS key negotiation failed to occur within %d seconds", HANDSHAKE_TIMEOUT);
        return RESTART;
    }
    if (r != GO_ON) return r;
    state("AUTH", "", "", "", "");
    if (auth) {
        have_password = 0;
        out(">PASSWORD:Need 'Auth' username/password\n");
        if ((r = serve(&have_password, -1)) != GO_ON) return r;
        if (!password[0]) {
            out(">PASSWORD:Verification Failed: 'Auth'\n");
            logline("N", "AUTH: Received control message: AUTH_FAILED");
            return EXIT;
        }
    }
    state("GET_CONFIG", "", "", "", "");
    state("ASSIGN_IP", "", LOCAL_IP, "", "");
    if ((r = need_ok("IFCONFIG", IFCONFIG)) != GO_ON) return r;
    if ((r = need_ok("ROUTE", ROUTE)) != GO_ON) return r;
    if ((r = need_ok("DNSSERVER", DNS)) != GO_ON) return r;
    if ((r = need_ok("OPENTUN", "tun")) != GO_ON) return r;
    if (strcmp(needok_status, "ok") != 0) {
        logline("F", "ERROR: Cannot open TUN");
        return EXIT;
    }
    state("ADD_ROUTES", "", "", "", "");
    state("CONNECTED", "SUCCESS", LOCAL_IP, remote_host, remote_port);
    logline("I", "Initialization Sequence Completed");
    connected = 1;
    r = serve(NULL, -1);
    connected = 0;
    return r;
}

static void close_link(void) {
    if (link_fd >= 0) close(link_fd);
    link_fd = -1;
    if (tun_fd >= 0) close(tun_fd);
    tun_fd = -1;
}

int main(int argc, char **argv) {
    FILE *config = NULL;
    for (int i = 1; i < argc - 1; i++) {
        if (!strcmp(argv[i], "--config")) {
            config = !strcmp(argv[i + 1], "stdin") ? stdin : fopen(argv[i + 1], "r");
        }
    }
    if (!config) {
        fprintf(stderr, "Options error: no config (--config stdin|FILE)\n");
        return 1;
    }
    parse_config(config);
    signal(SIGPIPE, SIG_IGN);
    if (!mgmt_path[0] || !remote_host[0]) {
        fprintf(stderr, "Options error: a management socket and a remote are needed\n");
        return 1;
    }
    struct sockaddr_un addr = {0};
    addr.sun_family = AF_UNIX;
    char *name = mgmt_path, *slash = strrchr(mgmt_path, '/');
    if (strlen(mgmt_path) >= sizeof addr.sun_path && slash) {
        /* a path longer than a socket address holds is reached from its directory */
        *slash = 0;
        if (chdir(mgmt_path) < 0) {
            fprintf(stderr, "MANAGEMENT: cannot enter %s: %s\n", mgmt_path, strerror(errno));
            return 1;
        }
        *slash = '/';
        name = slash + 1;
    }
    snprintf(addr.sun_path, sizeof addr.sun_path, "%s", name);
    mgmt = socket(AF_UNIX, SOCK_STREAM, 0);
    if (mgmt < 0 || connect(mgmt, (struct sockaddr *) &addr, sizeof addr) < 0) {
        fprintf(stderr, "MANAGEMENT: connect to %s failed: %s\n", mgmt_path, strerror(errno));
        return 1;
    }
    out(">INFO:OpenVPN Management Interface Version 5 -- type 'help' for more info\n");
    int wait = 0, r = GO_ON;
    for (;;) {
        if (hold) {
            released = 0;
            out(">HOLD:Waiting for hold release:%d\n", wait);
            r = serve(&released, -1);
            if (r == EXIT) break;
            if (r == RESTART) continue;
        }
        r = session();
        close_link();
        if (r == EXIT || mgmt < 0) break;
        state("RECONNECTING", "connection-reset", "", "", "");
        wait = connect_retry;
        if (!hold) sleep(connect_retry);
    }
    state("EXITING", "exit", "", "", "");
    logline("I", "process exiting");
    close_link();
    if (mgmt >= 0) close(mgmt);
    return 0;
}
