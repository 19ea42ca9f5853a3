/*
 * Holds two kinds of static constants: int arrays of attribute identifiers, and int positions for
 * indexing into those arrays. No code here links a position to an array; a caller pairs an array
 * with a position constant and reads the entry at that slot, so each pairing depends on the
 * array's element order. All members are static final. The index constants are compile-time
 * constants that javac copies into every class that reads them, so a changed value reaches a
 * caller only after that caller is recompiled.
 */
package e.c.a.c;

// Styleable attribute id arrays and the attribute indices into them.
public final class ResourceIds {
	/**
	 * Index values run from 0 to 62 and repeat freely; 0 and 1 alone appear many times, and the
	 * number in a constant's name does not follow its value. An index is valid only for an array
	 * longer than its value. For example, 41 (attrId2) fits only idList5, with 42 entries, and
	 * idList32, with 63, because every other array here has at most 26 entries.
	 */
	public final static int attrId1 = 1;
	public final static int attrId2 = 41;
	public final static int attrId3 = 1;
	public final static int attrId4 = 6;
	public final static int attrId5 = 9;
	public final static int attrId6 = 45;
	public final static int attrId7 = 2;
	public final static int attrId8 = 2;
	public final static int attrId9 = 7;
	public final static int attrId10 = 10;
	public final static int attrId11 = 46;
	public final static int attrId12 = 3;
	public final static int attrId13 = 0;
	public final static int attrId14 = 8;
	public final static int attrId15 = 12;
	public final static int attrId16 = 47;
	public final static int attrId17 = 4;
	public final static int attrId18 = 1;
	public final static int attrId19 = 1;
	public final static int attrId20 = 9;
	public final static int attrId21 = 14;
	public final static int attrId22 = 48;
	public final static int attrId23 = 5;
	public final static int attrId24 = 2;
	public final static int attrId25 = 2;
	public final static int attrId26 = 49;
	public final static int attrId27 = 6;
	public final static int attrId28 = 3;
	public final static int attrId29 = 3;
	public final static int attrId30 = 0;
	public final static int attrId31 = 0;
	public final static int attrId32 = 50;
	public final static int attrId33 = 7;
	public final static int attrId34 = 4;
	public final static int attrId35 = 4;
	public final static int attrId36 = 1;
	public final static int attrId37 = 51;
	public final static int attrId38 = 8;
	public final static int attrId39 = 5;
	public final static int attrId40 = 6;
	public final static int attrId41 = 2;
	public final static int attrId42 = 0;
	public final static int attrId43 = 52;
	public final static int attrId44 = 9;
	public final static int attrId45 = 6;
	public final static int attrId46 = 7;
	public final static int attrId47 = 3;
	public final static int attrId48 = 1;
	/**
	 * Values from 42 to 62, such as 55 here, are past the last slot of every array except
	 * idList32, whose 63 entries give slots 0 to 62. Reading such a slot from a shorter array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public final static int attrId49 = 55;
	public final static int attrId50 = 10;
	public final static int attrId51 = 8;
	public final static int attrId52 = 4;
	public final static int attrId53 = 2;
	public final static int attrId54 = 56;
	public final static int attrId55 = 11;
	public final static int attrId56 = 0;
	public final static int attrId57 = 9;
	public final static int attrId58 = 5;
	public final static int attrId59 = 3;
	public final static int attrId60 = 57;
	public final static int attrId61 = 1;
	public final static int attrId62 = 6;
	public final static int attrId63 = 4;
	public final static int attrId64 = 58;
	public final static int attrId65 = 0;
	public final static int attrId66 = 0;
	public final static int attrId67 = 7;
	public final static int attrId68 = 5;
	public final static int attrId69 = 59;
	public final static int attrId70 = 1;
	public final static int attrId71 = 0;
	public final static int attrId72 = 1;
	public final static int attrId73 = 6;
	public final static int attrId74 = 60;
	public final static int attrId75 = 2;
	public final static int attrId76 = 1;
	public final static int attrId77 = 2;
	public final static int attrId78 = 0;
	public final static int attrId79 = 7;
	public final static int attrId80 = 61;
	public final static int attrId81 = 3;
	public final static int attrId82 = 2;
	public final static int attrId83 = 3;
	public final static int attrId84 = 8;
	/**
	 * 62 is the largest value in the class and equals the last valid slot of idList32.
	 */
	public final static int attrId85 = 62;
	public final static int attrId86 = 4;
	public final static int attrId87 = 4;
	public final static int attrId88 = 0;
	public final static int attrId89 = 9;
	public final static int attrId90 = 5;
	public final static int attrId91 = 0;
	public final static int attrId92 = 5;
	public final static int attrId93 = 1;
	public final static int attrId94 = 10;
	public final static int attrId95 = 0;
	public final static int attrId96 = 6;
	public final static int attrId97 = 1;
	public final static int attrId98 = 6;
	public final static int attrId99 = 2;
	public final static int attrId100 = 11;
	public final static int attrId101 = 1;
	public final static int attrId102 = 7;
	public final static int attrId103 = 7;
	public final static int attrId104 = 3;
	public final static int attrId105 = 12;
	public final static int attrId106 = 2;
	public final static int attrId107 = 8;
	/**
	 * A value of 0 picks the first entry, which is the only valid slot in the one-entry arrays
	 * such as idList10, idList13, idList23 and idList31.
	 */
	public final static int attrId108 = 0;
	public final static int attrId109 = 8;
	public final static int attrId110 = 4;
	public final static int attrId111 = 13;
	public final static int attrId112 = 9;
	public final static int attrId113 = 9;
	public final static int attrId114 = 5;
	public final static int attrId115 = 14;
	public final static int attrId116 = 10;
	public final static int attrId117 = 0;
	public final static int attrId118 = 6;
	public final static int attrId119 = 15;
	public final static int attrId120 = 11;
	public final static int attrId121 = 1;
	public final static int attrId122 = 0;
	public final static int attrId123 = 7;
	public final static int attrId124 = 16;
	public final static int attrId125 = 12;
	public final static int attrId126 = 1;
	public final static int attrId127 = 8;
	public final static int attrId128 = 17;
	public final static int attrId129 = 13;
	public final static int attrId130 = 0;
	public final static int attrId131 = 9;
	public final static int attrId132 = 18;
	public final static int attrId133 = 14;
	public final static int attrId134 = 1;
	public final static int attrId135 = 0;
	public final static int attrId136 = 10;
	public final static int attrId137 = 19;
	public final static int attrId138 = 0;
	public final static int attrId139 = 15;
	public final static int attrId140 = 2;
	public final static int attrId141 = 1;
	public final static int attrId142 = 11;
	public final static int attrId143 = 20;
	public final static int attrId144 = 1;
	public final static int attrId145 = 16;
	public final static int attrId146 = 12;
	public final static int attrId147 = 21;
	public final static int attrId148 = 17;
	public final static int attrId149 = 0;
	public final static int attrId150 = 0;
	public final static int attrId151 = 13;
	public final static int attrId152 = 22;
	public final static int attrId153 = 0;
	public final static int attrId154 = 18;
	public final static int attrId155 = 1;
	public final static int attrId156 = 14;
	public final static int attrId157 = 23;
	public final static int attrId158 = 1;
	public final static int attrId159 = 19;
	public final static int attrId160 = 0;
	public final static int attrId161 = 15;
	public final static int attrId162 = 24;
	public final static int attrId163 = 2;
	public final static int attrId164 = 20;
	public final static int attrId165 = 1;
	public final static int attrId166 = 0;
	public final static int attrId167 = 16;
	public final static int attrId168 = 25;
	public final static int attrId169 = 3;
	public final static int attrId170 = 21;
	public final static int attrId171 = 2;
	public final static int attrId172 = 1;
	public final static int attrId173 = 17;
	public final static int attrId174 = 26;
	public final static int attrId175 = 4;
	public final static int attrId176 = 22;
	public final static int attrId177 = 3;
	public final static int attrId178 = 2;
	public final static int attrId179 = 18;
	public final static int attrId180 = 27;
	public final static int attrId181 = 5;
	public final static int attrId182 = 23;
	public final static int attrId183 = 4;
	public final static int attrId184 = 19;
	public final static int attrId185 = 28;
	public final static int attrId186 = 6;
	public final static int attrId187 = 24;
	public final static int attrId188 = 5;
	public final static int attrId189 = 0;
	public final static int attrId190 = 20;
	public final static int attrId191 = 29;
	public final static int attrId192 = 25;
	public final static int attrId193 = 6;
	public final static int attrId194 = 1;
	public final static int attrId195 = 21;
	public final static int attrId196 = 30;
	public final static int attrId197 = 0;
	public final static int attrId198 = 26;
	public final static int attrId199 = 7;
	public final static int attrId200 = 2;
	public final static int attrId201 = 22;
	public final static int attrId202 = 31;
	public final static int attrId203 = 1;
	public final static int attrId204 = 27;
	public final static int attrId205 = 8;
	public final static int attrId206 = 23;
	public final static int attrId207 = 32;
	public final static int attrId208 = 2;
	public final static int attrId209 = 28;
	public final static int attrId210 = 9;
	public final static int attrId211 = 0;
	public final static int attrId212 = 24;
	public final static int attrId213 = 33;
	public final static int attrId214 = 3;
	public final static int attrId215 = 29;
	public final static int attrId216 = 10;
	public final static int attrId217 = 25;
	public final static int attrId218 = 34;
	public final static int attrId219 = 4;
	public final static int attrId220 = 30;
	public final static int attrId221 = 11;
	public final static int attrId222 = 0;
	public final static int attrId223 = 35;
	public final static int attrId224 = 5;
	public final static int attrId225 = 31;
	public final static int attrId226 = 12;
	public final static int attrId227 = 0;
	public final static int attrId228 = 36;
	public final static int attrId229 = 6;
	public final static int attrId230 = 32;
	public final static int attrId231 = 13;
	public final static int attrId232 = 0;
	public final static int attrId233 = 1;
	public final static int attrId234 = 37;
	public final static int attrId235 = 7;
	public final static int attrId236 = 33;
	public final static int attrId237 = 14;
	public final static int attrId238 = 2;
	public final static int attrId239 = 38;
	public final static int attrId240 = 8;
	public final static int attrId241 = 34;
	public final static int attrId242 = 15;
	public final static int attrId243 = 0;
	public final static int attrId244 = 3;
	public final static int attrId245 = 39;
	public final static int attrId246 = 9;
	public final static int attrId247 = 35;
	public final static int attrId248 = 16;
	public final static int attrId249 = 1;
	public final static int attrId250 = 4;
	public final static int attrId251 = 40;
	public final static int attrId252 = 10;
	public final static int attrId253 = 36;
	public final static int attrId254 = 19;
	public final static int attrId255 = 2;
	public final static int attrId256 = 5;
	public final static int attrId257 = 41;
	public final static int attrId258 = 11;
	public final static int attrId259 = 37;
	public final static int attrId260 = 20;
	public final static int attrId261 = 3;
	public final static int attrId262 = 6;
	public final static int attrId263 = 42;
	public final static int attrId264 = 39;
	public final static int attrId265 = 4;
	public final static int attrId266 = 7;
	public final static int attrId267 = 43;
	public final static int attrId268 = 0;
	public final static int attrId269 = 40;
	public final static int attrId270 = 0;
	public final static int attrId271 = 5;
	public final static int attrId272 = 8;
	public final static int attrId273 = 44;
	/**
	 * Every array below keeps its values in ascending numeric order. A position constant names a
	 * slot, not a value, so inserting or removing an entry shifts every later slot and repoints
	 * any constant aimed past it. idList1 has 2 entries, so only slots 0 and 1 can be read.
	 */
	public final static int[] idList1 = {
			2130969117, 2130969118,
	};
	/**
	 * Seven entries, so slots 0 to 6 are valid.
	 */
	public final static int[] idList2 = {
			2130968635, 2130968645, 2130968647, 2130969000, 2130969173, 2130969209,
			2130969469,
	};
	public final static int[] idList3 = {
			2130968643, 2130968902, 2130969023, 2130969026, 2130969028, 2130969029,
			2130969032, 2130969044, 2130969045, 2130969046, 2130969052, 2130969180,
	};
	/**
	 * The one lower-range value, 16843840, comes first and 12 larger values follow, giving 13
	 * entries at slots 0 to 12. Ascending order puts every lower-range value ahead of the larger
	 * ones here, as in idList5, idList14 and idList30.
	 */
	public final static int[] idList4 = {
			16843840, 2130968643, 2130968654, 2130968655, 2130968656, 2130968657,
			2130968658, 2130968660, 2130968661, 2130968662, 2130968980, 2130969285,
			2130969288,
	};
	/**
	 * 42 entries at slots 0 to 41: seven lower-range values, then 35 larger ones. The same value
	 * sits at different slots in different arrays. For example, 2130969285 is at slot 37 here, 53
	 * in idList32 and 0 in idList20, so a slot taken from one array does not carry over to
	 * another.
	 */
	public final static int[] idList5 = {
			16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
			2130968707, 2130968708, 2130968711, 2130968712, 2130968714, 2130968715,
			2130968716, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722,
			2130968723, 2130968724, 2130968729, 2130968730, 2130968731, 2130968733,
			2130968741, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746,
			2130968747, 2130968913, 2130968991, 2130969003, 2130969007, 2130969270,
			2130969285, 2130969288, 2130969294, 2130969402, 2130969406,
	};
	public final static int[] idList6 = {
			2130968706, 2130968725, 2130968726, 2130968727, 2130969283, 2130969301,
			2130969302,
	};
	public final static int[] idList7 = {
			2130968737, 2130968740,
	};
	public final static int[] idList8 = {
			2130968738, 2130969165, 2130969284,
	};
	public final static int[] idList9 = {
			2130968652, 2130968653,
	};
	/**
	 * Holds only the first value of idList9, so slot 0 reads the same value from both arrays,
	 * while slot 1 exists only in idList9.
	 */
	public final static int[] idList10 = {
			2130968652,
	};
	public final static int[] idList11 = {
			2130969040, 2130969123,
	};
	public final static int[] idList12 = {
			16843017, 16843264, 2130968977,
	};
	public final static int[] idList13 = {
			16843296,
	};
	/**
	 * 21 entries at slots 0 to 20. 2130968643 is at slot 6 here, slot 0 in idList3, slot 1 in
	 * idList4 and slot 4 in idList27, which again shows that a value's slot is specific to each
	 * array.
	 */
	public final static int[] idList14 = {
			16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968643,
			2130968644, 2130968808, 2130968902, 2130969002, 2130969004, 2130969005,
			2130969006, 2130969008, 2130969009, 2130969270, 2130969285, 2130969288,
			2130969330, 2130969331,
	};
	public final static int[] idList15 = {
			2130968705, 2130969283, 2130969302,
	};
	public final static int[] idList16 = {
			16843277, 2130968864, 2130968865, 2130968866, 2130968867, 2130969208,
			2130969260, 2130969489, 2130969490, 2130969491,
	};
	/**
	 * Shares the four lower-range values 16843191 to 16843194 with idList14, at slots 0 to 3 here
	 * and slots 1 to 4 there.
	 */
	public final static int[] idList17 = {
			16843191, 16843192, 16843193, 16843194, 2130969024, 2130969033,
			2130969034, 2130969041, 2130969042, 2130969046,
	};
	/**
	 * idList18 and idList19 hold the same two values in the same order but are separate array
	 * objects. Comparing them with == gives false, while Arrays.equals gives true.
	 */
	public final static int[] idList18 = {
			2130968692, 2130969467,
	};
	public final static int[] idList19 = {
			2130968692, 2130969467,
	};
	public final static int[] idList20 = {
			2130969285, 2130969288,
	};
	/**
	 * idList21 and idList22 differ only in their first entry, so slots 1 and 2 read the same
	 * values from both.
	 */
	public final static int[] idList21 = {
			16843958, 16844159, 2130969122,
	};
	public final static int[] idList22 = {
			16842804, 16844159, 2130969122,
	};
	public final static int[] idList23 = {
			2130969204,
	};
	/**
	 * This single value is also at slot 1 of idList8.
	 */
	public final static int[] idList24 = {
			2130969165,
	};
	public final static int[] idList25 = {
			2130968659,
	};
	public final static int[] idList26 = {
			2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130968809,
			2130968810, 2130968811, 2130968812, 2130968813,
	};
	public final static int[] idList27 = {
			16843039, 2130968608, 2130968620, 2130968640, 2130968643, 2130968644,
			2130968902, 2130969171,
	};
	/**
	 * This single value is also at slot 1 of idList18 and idList19.
	 */
	public final static int[] idList28 = {
			2130969467,
	};
	/**
	 * 26 entries at slots 0 to 25, in a run of almost consecutive values. 2130969369 is absent, so
	 * slots 0 to 22 hold 2130969346 plus the slot number, and slots 23 to 25 hold that sum plus
	 * one. For example, slot 22 holds 2130969368 and slot 23 holds 2130969370.
	 */
	public final static int[] idList29 = {
			2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351,
			2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357,
			2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363,
			2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969370,
			2130969371, 2130969372,
	};
	/**
	 * 16 entries: 12 lower-range values at slots 0 to 11, then 4 larger ones at slots 12 to 15.
	 */
	public final static int[] idList30 = {
			16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
			16843106, 16843107, 16843108, 16843692, 16844165, 2130968967,
			2130968975, 2130969377, 2130969405,
	};
	public final static int[] idList31 = {
			2130969403,
	};
	/**
	 * 63 entries at slots 0 to 62, the only array long enough for index constants above 41. Its
	 * first three values are lower-range and the rest are larger. 2130969285 and 2130969288 sit at
	 * slots 53 and 54 here but at 37 and 38 in idList5.
	 */
	public final static int[] idList32 = {
			16842766, 16842906, 16843088, 2130968669, 2130968670, 2130968671,
			2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677,
			2130968678, 2130968679, 2130968814, 2130968815, 2130968816, 2130968817,
			2130968818, 2130968819, 2130968905, 2130968906, 2130968907, 2130968908,
			2130968909, 2130968910, 2130968914, 2130968915, 2130968916, 2130968917,
			2130968918, 2130968919, 2130968920, 2130968923, 2130968986, 2130968987,
			2130968988, 2130968989, 2130968994, 2130968995, 2130968996, 2130968997,
			2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969242,
			2130969243, 2130969244, 2130969250, 2130969251, 2130969252, 2130969285,
			2130969288, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320,
			2130969338, 2130969339, 2130969340,
	};
	/**
	 * Three entries. The first, 16842804, also opens idList5 and idList22.
	 */
	public final static int[] idList33 = {
			16842804, 2130968911, 2130968912,
	};

}
