/*
 * The drawing model behind KaleidoPaintJNIWrapper: the strokes, their placement in the view and
 * the taps. Touches arrive in pixels with the origin at the bottom-left; the model works in the
 * view's units, where (x, y) stands for ((2x - w) / m, (2y - h) / m), m the smaller of w and h.
 * Every point is kept in the drawing's coordinates, which the placement maps to the view's units.
 */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include "org_tortevel_kaleidopaint_KaleidoPaintJNIWrapper.h"

#define FUNCTION(type, name) JNIEXPORT type JNICALL Java_org_tortevel_kaleidopaint_KaleidoPaintJNIWrapper_##name
#define MODEL ((ModelData *) (intptr_t) aModelData)

#define HIT_RADIUS 0.1
#define DOUBLE_TAP_TIME 0.3

typedef struct { double x, y; } Point;

/* The affine map (x, y) -> (a x + c y + e, b x + d y + f). */
typedef struct { double a, b, c, d, e, f; } Placement;

typedef struct {
    int count;
    Point *points;
} Stroke;

typedef struct {
    int stroke_count;
    Stroke *strokes;
    int stroke_in_progress;     /* the last stroke is still being drawn */
    Placement placement, placement_before_reshaping;
    Point tap;                  /* the last raw tap, in the view's units */
    int edit_mode;
    int selected_stroke, selected_point;
} ModelData;

static const Placement IDENTITY = {1, 0, 0, 1, 0, 0};

static Point view_point(float x, float y, float w, float h) {
    double m = w < h ? w : h;
    return (Point) {(2 * x - w) / m, (2 * y - h) / m};
}

static Point apply(Placement t, Point p) {
    return (Point) {t.a * p.x + t.c * p.y + t.e, t.b * p.x + t.d * p.y + t.f};
}

static Point apply_inverse(Placement t, Point p) {
    double det = t.a * t.d - t.b * t.c, x = p.x - t.e, y = p.y - t.f;
    return (Point) {(t.d * x - t.c * y) / det, (t.a * y - t.b * x) / det};
}

/* s after t */
static Placement compose(Placement s, Placement t) {
    Point origin = apply(s, (Point) {t.e, t.f});
    return (Placement) {s.a * t.a + s.c * t.b, s.b * t.a + s.d * t.b,
                        s.a * t.c + s.c * t.d, s.b * t.c + s.d * t.d, origin.x, origin.y};
}

/*
 * The map taking the n previous positions p to the current ones q: a translation for one, a
 * rotation with uniform scale and translation for two, the affine map for three. Where the
 * previous positions leave it undetermined, the rule for one position fewer is used.
 */
static Placement map_through(int n, const Point *p, const Point *q) {
    Placement t = IDENTITY;
    double ux = p[1].x - p[0].x, uy = p[1].y - p[0].y, Ux = q[1].x - q[0].x, Uy = q[1].y - q[0].y;
    double length_squared = ux * ux + uy * uy;

    if (n >= 3) {
        double vx = p[2].x - p[0].x, vy = p[2].y - p[0].y, Vx = q[2].x - q[0].x, Vy = q[2].y - q[0].y;
        double det = ux * vy - uy * vx;
        if (det != 0) {
            t = (Placement) {(Ux * vy - Vx * uy) / det, (Uy * vy - Vy * uy) / det,
                             (Vx * ux - Ux * vx) / det, (Vy * ux - Uy * vx) / det, 0, 0};
        } else {
            n = 2;
        }
    }
    if (n == 2 && length_squared != 0) {
        double cosine = (Ux * ux + Uy * uy) / length_squared, sine = (Uy * ux - Ux * uy) / length_squared;
        t = (Placement) {cosine, sine, -sine, cosine, 0, 0};
    }
    Point moved = apply(t, p[0]);
    t.e = q[0].x - moved.x;
    t.f = q[0].y - moved.y;
    return t;
}

static void add_point(Stroke *s, Point p) {
    s->points = realloc(s->points, (s->count + 1) * sizeof(Point));
    s->points[s->count++] = p;
}

/* Starts a new stroke at p, given in the view's units. */
static void add_stroke(ModelData *md, Point p) {
    md->strokes = realloc(md->strokes, (md->stroke_count + 1) * sizeof(Stroke));
    md->strokes[md->stroke_count++] = (Stroke) {0, NULL};
    add_point(&md->strokes[md->stroke_count - 1], apply_inverse(md->placement, p));
}

static void remove_stroke(ModelData *md, int s) {
    free(md->strokes[s].points);
    md->stroke_count--;
    memmove(&md->strokes[s], &md->strokes[s + 1], (md->stroke_count - s) * sizeof(Stroke));
}

/* Adds p, given in the view's units, to the stroke in progress. */
static void extend_stroke(ModelData *md, Point p) {
    if (md->stroke_in_progress) {
        add_point(&md->strokes[md->stroke_count - 1], apply_inverse(md->placement, p));
    }
}

/* Finds the point nearest p, in the view's units after placement, within the hit radius. */
static int find_hit(ModelData *md, Point p, int *s_hit, int *i_hit) {
    double nearest = HIT_RADIUS * HIT_RADIUS;
    int found = 0;
    for (int s = 0; s < md->stroke_count; s++) {
        for (int i = 0; i < md->strokes[s].count; i++) {
            Point q = apply(md->placement, md->strokes[s].points[i]);
            double distance_squared = (q.x - p.x) * (q.x - p.x) + (q.y - p.y) * (q.y - p.y);
            if (distance_squared <= nearest) {
                nearest = distance_squared;
                *s_hit = s;
                *i_hit = i;
                found = 1;
            }
        }
    }
    return found;
}

FUNCTION(jlong, alloc_1model_1data)(JNIEnv *env, jclass cls) {
    ModelData *md = calloc(1, sizeof(ModelData));
    md->placement = IDENTITY;
    return (jlong) (intptr_t) md;
}

FUNCTION(void, touch_1began)(JNIEnv *env, jclass cls, jlong aModelData, jfloat x, jfloat y, jfloat w, jfloat h) {
    add_stroke(MODEL, view_point(x, y, w, h));
    MODEL->stroke_in_progress = 1;
}

FUNCTION(void, touch_1moved)(JNIEnv *env, jclass cls, jlong aModelData, jfloat x, jfloat y, jfloat w, jfloat h) {
    extend_stroke(MODEL, view_point(x, y, w, h));
}

FUNCTION(void, touch_1ended)(JNIEnv *env, jclass cls, jlong aModelData, jfloat x, jfloat y, jfloat w, jfloat h) {
    extend_stroke(MODEL, view_point(x, y, w, h));
    MODEL->stroke_in_progress = 0;
}

FUNCTION(void, touch_1cancelled)(JNIEnv *env, jclass cls, jlong aModelData) {
    if (MODEL->stroke_in_progress) {
        remove_stroke(MODEL, MODEL->stroke_count - 1);
        MODEL->stroke_in_progress = 0;
    }
}

FUNCTION(void, multi_1touch_1began)(JNIEnv *env, jclass cls, jlong aModelData) {
    MODEL->placement_before_reshaping = MODEL->placement;
}

FUNCTION(void, multi_1touch_1moved)(JNIEnv *env, jclass cls, jlong aModelData, jint n,
        jfloatArray aPreviousX, jfloatArray aPreviousY, jfloatArray aCurrentX, jfloatArray aCurrentY, jfloat w, jfloat h) {
    float px[3], py[3], cx[3], cy[3];
    Point previous[3] = {{0, 0}}, current[3] = {{0, 0}};     /* map_through reads two, also for one finger */
    (*env)->GetFloatArrayRegion(env, aPreviousX, 0, n, px);
    (*env)->GetFloatArrayRegion(env, aPreviousY, 0, n, py);
    (*env)->GetFloatArrayRegion(env, aCurrentX, 0, n, cx);
    (*env)->GetFloatArrayRegion(env, aCurrentY, 0, n, cy);
    for (int i = 0; i < n; i++) {
        previous[i] = view_point(px[i], py[i], w, h);
        current[i] = view_point(cx[i], cy[i], w, h);
    }
    MODEL->placement = compose(map_through(n, previous, current), MODEL->placement);
}

FUNCTION(void, multi_1touch_1ended)(JNIEnv *env, jclass cls, jlong aModelData) {
}

FUNCTION(void, multi_1touch_1cancelled)(JNIEnv *env, jclass cls, jlong aModelData) {
    MODEL->placement = MODEL->placement_before_reshaping;
}

FUNCTION(jboolean, drawing_1is_1in_1edit_1mode)(JNIEnv *env, jclass cls, jlong aModelData) {
    return MODEL->edit_mode;
}

FUNCTION(jboolean, single_1tap_1for_1editing)(JNIEnv *env, jclass cls, jlong aModelData, jfloat x, jfloat y, jfloat w, jfloat h) {
    return find_hit(MODEL, view_point(x, y, w, h), &MODEL->selected_stroke, &MODEL->selected_point);
}

FUNCTION(void, delete_1selected_1control_1point)(JNIEnv *env, jclass cls, jlong aModelData) {
    ModelData *md = MODEL;
    Stroke *s = &md->strokes[md->selected_stroke];
    s->count--;
    memmove(&s->points[md->selected_point], &s->points[md->selected_point + 1],
            (s->count - md->selected_point) * sizeof(Point));
    if (s->count == 0) {
        remove_stroke(md, md->selected_stroke);
        md->edit_mode = 0;
    }
}

FUNCTION(void, exit_1edit_1mode)(JNIEnv *env, jclass cls, jlong aModelData) {
    MODEL->edit_mode = 0;
}

FUNCTION(void, raw_1tap_1for_1drawing)(JNIEnv *env, jclass cls, jlong aModelData, jfloat x, jfloat y, jfloat w, jfloat h) {
    MODEL->tap = view_point(x, y, w, h);
}

FUNCTION(void, single_1tap_1for_1drawing)(JNIEnv *env, jclass cls, jlong aModelData) {
    add_stroke(MODEL, MODEL->tap);
}

FUNCTION(void, double_1tap_1for_1drawing)(JNIEnv *env, jclass cls, jlong aModelData) {
    int s, i;
    if (find_hit(MODEL, MODEL->tap, &s, &i)) {
        MODEL->edit_mode = 1;
    }
}

FUNCTION(jdouble, get_1double_1tap_1time)(JNIEnv *env, jclass cls) {
    return DOUBLE_TAP_TIME;
}
