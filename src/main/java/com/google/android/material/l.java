/*
 * Holds fixed integer data and nothing else: named int constants and named int arrays, with no
 * methods, so there is no control path or call order to follow and callers read the fields
 * directly. The int constants all lie between 0 and 49, and many different names hold the same
 * value. Every non-empty array lists its values in ascending order, and several arrays repeat
 * single values, or whole contents, found in others. The only shared state is the arrays
 * themselves: each array field refers to one array object, and every reader of that field sees
 * that same object.
 */
package com.google.android.material;

/**
 * Declared final, so it cannot be subclassed, and every member is static, so an instance would
 * carry no state of its own. The int fields are fixed at compile time, while the arrays are built
 * when the class is initialized.
 */
public final class l {

  /**
   * Each int field here is a compile-time constant because it is static, final and set from a
   * literal. Java copies such values into the code of every class that uses them, so changing a
   * number here reaches other classes only after they are recompiled as well.
   */
  public static final int A0 = 28;
  /**
   * Declarations are ordered by name, with uppercase letters before lowercase, not by value, so
   * runs are scattered through the list. For example, A3 is 9 and B3 through P3 rise one at a time
   * to 24, while a3 also holds 9 much further down.
   */
  public static final int A3 = 9;
  public static final int A4 = 21;
  public static final int B0 = 29;
  /**
   * B1 and B2 both equal 0, as do D, L, M0, R2 and many others. A comparison against one name
   * therefore matches the other, and a switch statement cannot list two such names as separate
   * case labels, because Java rejects duplicate case values.
   */
  public static final int B1 = 0;
  public static final int B2 = 0;
  public static final int B3 = 10;
  public static final int B4 = 22;
  public static final int C0 = 30;
  public static final int C1 = 1;
  public static final int C2 = 1;
  public static final int C3 = 11;
  public static final int C4 = 23;
  public static final int D = 0;
  public static final int D0 = 31;
  public static final int D1 = 2;
  public static final int D2 = 2;
  public static final int D3 = 12;
  public static final int D4 = 24;
  public static final int E = 1;
  public static final int E0 = 32;
  public static final int E1 = 3;
  public static final int E3 = 13;
  public static final int E4 = 25;
  public static final int F = 2;
  public static final int F0 = 33;
  public static final int F1 = 4;
  public static final int F3 = 14;
  public static final int F4 = 26;
  public static final int G = 3;
  public static final int G0 = 34;
  public static final int G1 = 5;
  public static final int G3 = 15;
  public static final int G4 = 27;
  public static final int H = 4;
  public static final int H0 = 35;
  public static final int H1 = 6;
  public static final int H3 = 16;
  public static final int H4 = 28;
  public static final int I0 = 37;
  public static final int I1 = 7;
  public static final int I3 = 17;
  public static final int I4 = 29;
  public static final int J0 = 38;
  public static final int J1 = 8;
  public static final int J3 = 18;
  public static final int J4 = 30;
  public static final int K0 = 39;
  public static final int K1 = 9;
  public static final int K3 = 19;
  public static final int K4 = 31;
  /**
   * L and l are distinct fields because Java names are case-sensitive, though both hold 0.
   * Likewise M and m both hold 1.
   */
  public static final int L = 0;
  public static final int L1 = 10;
  public static final int L3 = 20;
  public static final int L4 = 32;
  public static final int M = 1;
  public static final int M0 = 0;
  public static final int M1 = 11;
  public static final int M3 = 21;
  public static final int M4 = 33;
  public static final int N = 2;
  public static final int N0 = 1;
  public static final int N1 = 12;
  public static final int N3 = 22;
  public static final int N4 = 34;
  public static final int O = 3;
  public static final int O0 = 2;
  public static final int O1 = 13;
  public static final int O2 = 0;
  public static final int O3 = 23;
  public static final int O4 = 35;
  public static final int P = 4;
  public static final int P0 = 3;
  public static final int P1 = 14;
  public static final int P3 = 24;
  public static final int P4 = 36;
  public static final int Q = 5;
  public static final int Q0 = 4;
  public static final int Q1 = 15;
  public static final int Q4 = 37;
  public static final int R = 6;
  public static final int R0 = 5;
  /**
   * Q1 is 15 and R1 jumps to 18, so this lettered sequence skips 16 and 17. Those values do appear
   * under other names, such as H3 and I3 or o0 and p0.
   */
  public static final int R1 = 18;
  public static final int R2 = 0;
  public static final int R3 = 0;
  public static final int R4 = 38;
  public static final int S = 7;
  public static final int S1 = 19;
  public static final int S2 = 1;
  public static final int S3 = 1;
  public static final int S4 = 39;
  public static final int T = 8;
  public static final int T2 = 2;
  public static final int T3 = 2;
  public static final int T4 = 40;
  public static final int U = 9;
  public static final int U2 = 3;
  public static final int U3 = 3;
  public static final int U4 = 41;
  public static final int V1 = 1;
  public static final int V2 = 4;
  public static final int V3 = 4;
  public static final int V4 = 42;
  public static final int W1 = 2;
  public static final int W2 = 5;
  public static final int W3 = 5;
  /**
   * V4 is 42 and W4 jumps to 45, so the …4 sequence has no member with 43 or 44; from X4 it
   * resumes rising by one to 48.
   */
  public static final int W4 = 45;
  public static final int X1 = 3;
  public static final int X2 = 6;
  public static final int X3 = 6;
  public static final int X4 = 46;
  public static final int Y = 0;
  public static final int Y1 = 4;
  public static final int Y2 = 7;
  public static final int Y3 = 7;
  public static final int Y4 = 47;
  public static final int Z = 1;
  public static final int Z1 = 5;
  public static final int Z2 = 8;
  public static final int Z3 = 8;
  public static final int Z4 = 48;
  public static final int a0 = 2;
  public static final int a2 = 6;
  public static final int a3 = 9;
  public static final int a4 = 9;
  /**
   * a5 is 49, the largest constant in the class, and no constant is negative.
   */
  public static final int a5 = 49;
  public static final int b0 = 3;
  public static final int b1 = 0;
  public static final int b2 = 7;
  public static final int b4 = 10;
  public static final int c0 = 4;
  public static final int c1 = 1;
  public static final int c2 = 8;
  public static final int c4 = 12;
  public static final int c5 = 0;
  public static final int d0 = 5;
  public static final int d3 = 0;
  public static final int d4 = 14;
  public static final int d5 = 1;
  public static final int e0 = 6;
  public static final int e2 = 0;
  public static final int e3 = 1;
  public static final int e5 = 2;
  public static final int f0 = 7;
  public static final int f1 = 0;
  public static final int f2 = 1;
  public static final int f3 = 2;
  public static final int f4 = 0;
  public static final int g0 = 8;
  public static final int g2 = 2;
  public static final int g3 = 3;
  public static final int g4 = 1;
  public static final int h0 = 9;
  public static final int h1 = 0;
  public static final int h2 = 3;
  public static final int h3 = 4;
  public static final int h4 = 2;
  public static final int i0 = 10;
  public static final int i1 = 1;
  public static final int i2 = 4;
  public static final int i3 = 5;
  public static final int i4 = 3;
  public static final int j0 = 11;
  public static final int j2 = 5;
  public static final int j4 = 4;
  public static final int k0 = 12;
  public static final int k2 = 6;
  public static final int k4 = 5;
  /**
   * The field l has the same simple name as its class, which Java allows because fields and types
   * live in separate namespaces. From another class it is written l.l.
   */
  public static final int l = 0;
  public static final int l0 = 13;
  public static final int l2 = 7;
  public static final int l4 = 6;
  public static final int m = 1;
  public static final int m0 = 14;
  public static final int m1 = 0;
  public static final int m2 = 8;
  public static final int m4 = 7;
  public static final int n = 2;
  public static final int n0 = 15;
  public static final int n1 = 1;
  public static final int n2 = 9;
  public static final int n4 = 8;
  public static final int o = 3;
  public static final int o0 = 16;
  public static final int o1 = 2;
  public static final int o3 = 0;
  public static final int o4 = 9;
  public static final int p = 4;
  public static final int p0 = 17;
  public static final int p4 = 10;
  public static final int q = 5;
  public static final int q0 = 18;
  public static final int q2 = 0;
  public static final int q4 = 11;
  public static final int r = 6;
  public static final int r0 = 19;
  public static final int r2 = 1;
  public static final int r3 = 0;
  public static final int r4 = 12;
  public static final int s = 7;
  public static final int s0 = 20;
  public static final int s3 = 1;
  public static final int s4 = 13;
  public static final int t0 = 21;
  public static final int t2 = 0;
  public static final int t3 = 2;
  public static final int t4 = 14;
  public static final int u0 = 22;
  public static final int u3 = 3;
  public static final int u4 = 15;
  public static final int v = 0;
  public static final int v0 = 23;
  public static final int v1 = 0;
  public static final int v2 = 0;
  public static final int v3 = 4;
  public static final int v4 = 16;
  public static final int w = 1;
  public static final int w0 = 24;
  public static final int w1 = 1;
  public static final int w2 = 1;
  public static final int w3 = 5;
  public static final int w4 = 17;
  public static final int x0 = 25;
  public static final int x1 = 2;
  public static final int x3 = 6;
  public static final int x4 = 18;
  public static final int y0 = 26;
  public static final int y1 = 3;
  public static final int y2 = 0;
  public static final int y3 = 7;
  public static final int y4 = 19;
  public static final int z0 = 27;
  public static final int z2 = 1;
  public static final int z3 = 8;
  public static final int z4 = 20;

  /**
   * The array fields start here. Unlike the int constants they are not copied into callers; each
   * is a single object created when the class initializes, and final fixes only the reference, so
   * an element written through any reader is seen by every other reader. a holds 29 values in
   * ascending order. Sorted order is what java.util.Arrays.binarySearch requires to find a value
   * correctly.
   */
  public static final int[] a = {
      2130968674, 2130968681, 2130968682, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831,
      2130968832, 2130968858, 2130968867, 2130968868, 2130968890, 2130968956, 2130968962, 2130968968,
      2130968969, 2130968971, 2130968984, 2130968997, 2130969110, 2130969143, 2130969163, 2130969167,
      2130969168, 2130969237, 2130969240, 2130969312, 2130969322
  };
  /**
   * b holds a single value, 16842931, which is also the first entry of X0 and of s1.
   */
  public static final int[] b = {
      16842931
  };
  /**
   * c's only value, 16843071, is also the first entry of W.
   */
  public static final int[] c = {
      16843071
  };
  /**
   * d has length 0: a loop over it runs no iterations, a binarySearch returns -1, and reading d[0]
   * throws ArrayIndexOutOfBoundsException.
   */
  public static final int[] d = {
  };
  /**
   * e shares five of its six values with a: 2130968674, 2130968681, 2130968956, 2130969240 and
   * 2130969322. Its extra entry, 2130968780, sits between a's third and fourth values in sorted
   * order.
   */
  public static final int[] e = {
      2130968674, 2130968681, 2130968780, 2130968956, 2130969240, 2130969322
  };
  public static final int[] f = {
      2130968911, 2130968985
  };
  public static final int[] g = {
      16842994, 2130968724, 2130968725, 2130969098, 2130969099, 2130969140, 2130969203, 2130969205
  };
  /**
   * h has exactly the same six values in the same order as k3. They are still two separate
   * objects, so h == k3 is false, Arrays.equals(h, k3) is true, and writing an element of one
   * leaves the other unchanged.
   */
  public static final int[] h = {
      16843036, 16843156, 16843157, 16843158, 16843532, 16843533
  };
  /**
   * 16843161 is the second entry of i, the first entry of j and the only entry of l3.
   */
  public static final int[] i = {
      16842960, 16843161
  };
  public static final int[] j = {
      16843161, 16843849, 16843850, 16843851
  };
  public static final int[] k = {
      16842964, 16843919, 16844096, 2130968890, 2130968912, 2130969090, 2130969091, 2130969231
  };
  public static final int[] t = {
      2130969225, 2130969226, 2130969228, 2130969229
  };
  public static final int[] u = {
      2130969087, 2130969088
  };
  public static final int[] x = {
      16843033, 2130969216, 2130969310, 2130969311
  };
  public static final int[] y = {
      16843074, 2130969307, 2130969308, 2130969309
  };
  public static final int[] z = {
      16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
  };
  /**
   * A holds 22 values. Its first value, 16842804, also opens z, X, b5 and A2, and its last four
   * values reappear in the same order at the end of Q3.
   */
  public static final int[] A = {
      16842804, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968875, 2130968876,
      2130968877, 2130968878, 2130968880, 2130968881, 2130968882, 2130968883, 2130968893, 2130968934,
      2130968939, 2130968948, 2130969017, 2130969092, 2130969272, 2130969299
  };
  /**
   * B is the longest array, with 127 values: two smaller ones followed by a long ascending block
   * that starts at 2130968576 and has many gaps.
   */
  public static final int[] B = {
      16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
      2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
      2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
      2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
      2130968607, 2130968608, 2130968612, 2130968655, 2130968656, 2130968657, 2130968658, 2130968668,
      2130968702, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968727, 2130968728,
      2130968744, 2130968751, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791,
      2130968792, 2130968799, 2130968800, 2130968807, 2130968839, 2130968864, 2130968865, 2130968866,
      2130968872, 2130968874, 2130968885, 2130968886, 2130968887, 2130968888, 2130968889, 2130968968,
      2130968982, 2130969094, 2130969095, 2130969096, 2130969097, 2130969100, 2130969101, 2130969102,
      2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969153, 2130969154,
      2130969155, 2130969162, 2130969164, 2130969172, 2130969174, 2130969175, 2130969176, 2130969186,
      2130969187, 2130969188, 2130969189, 2130969213, 2130969214, 2130969244, 2130969283, 2130969285,
      2130969286, 2130969287, 2130969289, 2130969290, 2130969291, 2130969292, 2130969295, 2130969296,
      2130969324, 2130969325, 2130969326, 2130969327, 2130969335, 2130969337, 2130969338, 2130969339,
      2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346
  };
  public static final int[] C = {
      2130968675, 2130968685, 2130968687, 2130969134, 2130969146
  };
  public static final int[] I = {
      2130968683, 2130968890, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968963
  };
  public static final int[] J = {
      2130968683, 2130968890, 2130968989, 2130968992, 2130968994, 2130968995, 2130968998, 2130969010,
      2130969011, 2130969012, 2130969016, 2130969138
  };
  public static final int[] K = {
      16843840, 2130968683, 2130968693, 2130968694, 2130968695, 2130968696, 2130968698, 2130968699,
      2130968700, 2130969190, 2130969193
  };
  /**
   * V contains a single value, 2130968661, and is the only array in the class that holds it.
   */
  public static final int[] V = {
      2130968661
  };
  public static final int[] W = {
      16843071, 16843072, 2130968731, 2130968732, 2130968733, 2130968735, 2130968736, 2130968737,
      2130968833, 2130968834, 2130968835, 2130968836, 2130968837
  };
  public static final int[] X = {
      16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968747, 2130968748, 2130968750,
      2130968752, 2130968753, 2130968754, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760,
      2130968761, 2130968762, 2130968767, 2130968768, 2130968769, 2130968771, 2130968773, 2130968774,
      2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968904, 2130968961, 2130968972,
      2130968976, 2130969179, 2130969190, 2130969193, 2130969201, 2130969297, 2130969300
  };
  public static final int[] L0 = {
      2130968746, 2130968763, 2130968764, 2130968765, 2130969206, 2130969207
  };
  public static final int[] S0 = {
      2130968783, 2130968784, 2130968838, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917,
      2130968918, 2130968919, 2130969181, 2130969183, 2130969232, 2130969312, 2130969313, 2130969323
  };
  public static final int[] T0 = {
      2130969024, 2130969025
  };
  public static final int[] U0 = {
      16843173, 16843551, 16844359, 2130968662, 2130969015
  };
  public static final int[] V0 = {
      16843015, 2130968722, 2130968729, 2130968730
  };
  public static final int[] W0 = {
      2130969014, 2130969230
  };
  public static final int[] X0 = {
      16842931, 2130969021, 2130969022, 2130969023, 2130969067, 2130969079, 2130969080
  };
  public static final int[] Y0 = {
      2130968666, 2130968667, 2130968688, 2130968785, 2130968879, 2130968951, 2130969212, 2130969303
  };
  public static final int[] Z0 = {
      2130968890, 2130968920, 2130968961, 2130969201, 2130969204
  };
  public static final int[] a1 = {
      2130968691, 2130968692
  };
  public static final int[] d1 = {
      2130968683, 2130968684, 2130968701, 2130968890, 2130968904, 2130968927, 2130968928, 2130968961,
      2130968970, 2130969135, 2130969166, 2130969179, 2130969190, 2130969193, 2130969201, 2130969333
  };
  public static final int[] e1 = {
      2130968691
  };
  public static final int[] g1 = {
      2130969006, 2130969093
  };
  public static final int[] j1 = {
      2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946
  };
  public static final int[] k1 = {
      16844082, 16844083, 16844095, 16844143, 16844144, 2130968938, 2130968947, 2130968948, 2130968949,
      2130969332
  };
  public static final int[] l1 = {
      16843017, 16843264, 2130968950
  };
  public static final int[] p1 = {
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
      16844049, 16844050, 16844051
  };
  public static final int[] q1 = {
      16843173, 16844052
  };
  public static final int[] r1 = {
      16842927, 16842948, 16843046, 16843047, 16843048, 2130968868, 2130968873, 2130969137, 2130969200
  };
  public static final int[] s1 = {
      16842931, 16842996, 16842997, 16843137
  };
  public static final int[] t1 = {
      16843436, 16843437
  };
  public static final int[] u1 = {
      2130968676, 2130968677, 2130968678, 2130968679
  };
  public static final int[] z1 = {
      2130969112, 2130969113, 2130969114, 2130969115, 2130969116
  };
  public static final int[] A1 = {
      16843191, 16843192, 16843193, 16843194, 16843237, 2130968683, 2130968684, 2130968846, 2130968890,
      2130968971, 2130968973, 2130968974, 2130968975, 2130968977, 2130968978, 2130969179, 2130969190,
      2130969193, 2130969233, 2130969234
  };
  public static final int[] T1 = {
      2130968745, 2130969207
  };
  public static final int[] U1 = {
      16843277, 2130968859, 2130968860, 2130968861, 2130968862, 2130969173, 2130969347, 2130969348,
      2130969349
  };
  public static final int[] d2 = {
      16843191, 16843192, 16843193, 16843194, 2130968990, 2130968999, 2130969000, 2130969007,
      2130969008, 2130969012
  };
  public static final int[] o2 = {
      16843237, 2130968734, 2130968747, 2130968749, 2130969179, 2130969190, 2130969193, 2130969227,
      2130969233, 2130969234
  };
  /**
   * p2 ends with 2130969334, the sole value of both s2 and n3, and adds 2130968729 ahead of it to
   * keep ascending order.
   */
  public static final int[] p2 = {
      2130968729, 2130969334
  };
  /**
   * s2 and n3 each hold only 2130969334. They are separate arrays with equal contents, so changing
   * an element of one does not affect the other.
   */
  public static final int[] s2 = {
      2130969334
  };
  /**
   * u2's pair, 2130969190 and 2130969193, also appears, in the same order and possibly with other
   * values between or around them, inside K, X, d1, A1, o2 and e4.
   */
  public static final int[] u2 = {
      2130969190, 2130969193
  };
  /**
   * x2 holds two values, 16844159 and 2130969092.
   */
  public static final int[] x2 = {
      16844159, 2130969092
  };
  /**
   * A2 is x2 with 16842804 placed in front. Since that value is smaller than both of x2's entries,
   * the array stays in ascending order.
   */
  public static final int[] A2 = {
      16842804, 16844159, 2130969092
  };
  public static final int[] E2 = {
      16842766, 16842960, 16843156, 16843230, 16843231, 16843232
  };
  public static final int[] F2 = {
      16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
      16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968663, 2130968826,
      2130968977, 2130968978, 2130969147, 2130969196, 2130969328
  };
  public static final int[] G2 = {
      16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969165, 2130969235
  };
  public static final int[] H2 = {
      16842964, 16842973, 16843039, 2130968890, 2130968955, 2130968989, 2130968991, 2130968993,
      2130968994, 2130968995, 2130968996, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003,
      2130969004, 2130969005, 2130969009, 2130969012, 2130969138
  };
  public static final int[] I2 = {
      16843126, 16843465, 2130969148
  };
  public static final int[] J2 = {
      2130969224
  };
  public static final int[] K2 = {
      2130969149, 2130969152
  };
  public static final int[] L2 = {
      16842948, 16842987, 16842993, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933,
      2130969019, 2130969178, 2130969211, 2130969217
  };
  public static final int[] M2 = {
      2130968986
  };
  public static final int[] N2 = {
      2130968697
  };
  public static final int[] P2 = {
      16842970, 16843039, 16843296, 16843364, 2130968773, 2130968822, 2130968863, 2130968952,
      2130968979, 2130969018, 2130969169, 2130969170, 2130969184, 2130969185, 2130969236, 2130969241,
      2130969336
  };
  public static final int[] Q2 = {
      2130968841, 2130968842, 2130968843, 2130968844, 2130968845, 2130968847, 2130968848, 2130968849,
      2130968850, 2130968851
  };
  public static final int[] b3 = {
      2130969209, 2130969210
  };
  public static final int[] c3 = {
      16843039, 2130968610, 2130968664, 2130968680, 2130968890, 2130969132
  };
  public static final int[] j3 = {
      16842930, 16843126, 16843131, 16843362, 2130969163
  };
  /**
   * k3 repeats h exactly (see h); the two arrays can be compared by content with Arrays.equals,
   * not by reference.
   */
  public static final int[] k3 = {
      16843036, 16843156, 16843157, 16843158, 16843532, 16843533
  };
  public static final int[] l3 = {
      16843161
  };
  public static final int[] m3 = {
      16843044, 16843045, 16843074, 2130969202, 2130969215, 2130969242, 2130969243, 2130969245,
      2130969304, 2130969305, 2130969306, 2130969329, 2130969330, 2130969331
  };
  public static final int[] n3 = {
      2130969334
  };
  public static final int[] p3 = {
      16842754, 16842994, 16843087
  };
  /**
   * q3 holds 25 values that rise by one from 2130969246 to 2130969271, except that 2130969268 is
   * absent. This is why its length is 25 rather than 26, and why an index into q3 cannot be taken
   * as an offset from its first value.
   */
  public static final int[] q3 = {
      2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253,
      2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261,
      2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969269, 2130969270,
      2130969271
  };
  public static final int[] Q3 = {
      16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
      16843108, 16843692, 16844165, 2130968939, 2130968948, 2130969272, 2130969299
  };
  /**
   * e4 holds 50 values: two smaller ones, then ascending blocks from 2130968707 up to 2130969222,
   * including the pair 2130969190 and 2130969193 that also makes up u2.
   */
  public static final int[] e4 = {
      16842906, 16843088, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712,
      2130968713, 2130968714, 2130968715, 2130968716, 2130968852, 2130968853, 2130968854, 2130968855,
      2130968856, 2130968857, 2130968895, 2130968896, 2130968897, 2130968898, 2130968899, 2130968900,
      2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968957, 2130968958,
      2130968959, 2130968960, 2130968964, 2130968965, 2130968966, 2130968967, 2130969156, 2130969157,
      2130969158, 2130969159, 2130969160, 2130969190, 2130969193, 2130969218, 2130969219, 2130969220,
      2130969221, 2130969222
  };
  public static final int[] b5 = {
      16842804, 2130968902, 2130968903
  };
  public static final int[] f5 = {
      16842927, 16843072, 2130968723, 2130968781, 2130968782, 2130968827, 2130968828, 2130968829,
      2130968830, 2130968831, 2130968832, 2130969110, 2130969111, 2130969133, 2130969138, 2130969141,
      2130969142, 2130969163, 2130969237, 2130969238, 2130969239, 2130969312, 2130969314, 2130969315,
      2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321
  };
  public static final int[] g5 = {
      16842752, 16842970, 2130969150, 2130969151, 2130969301
  };
  public static final int[] h5 = {
      16842964, 2130968683, 2130968684
  };
  public static final int[] i5 = {
      16842948
  };
  /**
   * j5 is the last array. Its 16842960 also appears in i, E2 and F2, and its 16842994 also appears
   * in g and p3.
   */
  public static final int[] j5 = {
      16842960, 16842994, 16842995
  };
}
